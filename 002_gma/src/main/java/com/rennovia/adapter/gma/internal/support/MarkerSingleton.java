package com.rennovia.adapter.gma.internal.support;

/**
 * Stateless implementation of the {@link Marker} interface.
 */
public final class MarkerSingleton implements Marker {

    /**
     * Provides the preconstructed instance
     */
    public static final MarkerSingleton instance = new MarkerSingleton();
}

package com.rennovia.adapter.gma.internal.support;

/**
 * Stateless implementation of the {@link Token} interface.
 */
public final class TokenSingleton implements Token {

    /**
     * Provides the preconstructed instance
     */
    public static final TokenSingleton instance = new TokenSingleton();
}

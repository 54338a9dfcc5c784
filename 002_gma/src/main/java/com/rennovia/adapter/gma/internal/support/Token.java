package com.rennovia.adapter.gma.internal.support;

/**
 * Empty interface with no members.
 */
public interface Token {

}

/*
 * Holds nothing and cannot be instantiated: its private constructor is its only member.
 */
package com.tibco.security;

/**
 * Salted hashes of passwords: the name under which {@link com.tibco.security.impl.HashVendor} logs.
 */
public class Hasher {

    private Hasher() {
    }
}

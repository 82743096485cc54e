/*
 * Static access to the toolkit's crypto vendor: its fixed name and a SecureRandom obtained from
 * ooOO.
 */
package com.tibco.security;

import com.tibco.security.impl.ooOO;

import java.security.SecureRandom;

/**
 * Entry point to the security toolkit: names the crypto vendor in use and hands out its random
 * number generator.
 */
public class TIBCOSecurity {

    // the vendor whose S/MIME implementation (the smime.oOOO classes) is in use
    private static final String VENDOR = "iaik";

    private TIBCOSecurity() {
    }

    /**
     * Returns the secure random number generator of the crypto vendor.
     *
     * @return the vendor's secure random
     */
    public static SecureRandom getSecureRandom() {
        // Asks ooOO.getInstance for the generator on every call; no SecureRandom is cached here.
        return ooOO.getInstance().getSecureRandom();
    }

    /**
     * Returns the name of the crypto vendor in use.
     *
     * @return the vendor name
     */
    public static String getVendor() {
        // Always returns the same constant string.
        return VENDOR;
    }
}

/*
 * Base checked exception of this security package. It extends GeneralSecurityException, so callers
 * can catch it together with JDK security errors. HashVendor and CSR wrap lower-level failures in
 * it.
 */
package com.tibco.security;

import java.security.GeneralSecurityException;

/**
 * All security exceptions thrown by the TIBCO Security API are subclasses of AXSecurityException.
 */
public class AXSecurityException extends GeneralSecurityException {

    private static final long SERIAL_VERSION = 2L;

    /**
     * Creates an AXSecurityException with the message specified in the parameter
     * @param message the message describing the exception
     */
    public AXSecurityException(String message) {
        super(message);
    }

    /**
     * Creates an AXSecurityException from the exception specified in the parameters
     * @param exception the cause of the GeneralSecurity Exception
     */
    public AXSecurityException(Exception exception) {
        // GeneralSecurityException passes the cause to Throwable, so the message becomes the
        // cause's toString.
        super(exception);
    }

    /**
     * Creates an AXSecurityException with the message specified in the parameter
     * @param message the message describing the exception
     * @param exception the cause of the GeneralSecurity Exception
     */
    public AXSecurityException(String message, Exception exception) {
        super(message, exception);
    }

}

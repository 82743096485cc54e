/*
 * Signals that a certificate's key usage does not permit the requested operation; the constructors
 * that take no message fall back to DEFAULT_MESSAGE.
 */
package com.tibco.security.excp;

import com.tibco.security.AXSecurityException;

/**
 *This exception is thrown when the Key Usage extension in the certificate mismatches the security operation to be performed. Key Usage Exeption occurs when an application tries to use a certificate in a way that was not designed.
 * <p>
 * This could be:
 * <ul>
 * <li>When a certificate is designed for decryption but is used for key agreement.</li>
 * <li>When a certificate is designed for signing but is used for encryption</li>
 * </ul>
 * </p>
 */
public class KeyUsageMismatchException extends AXSecurityException {

    static final String DEFAULT_MESSAGE = "Key Usage in the certificate mismatch the security operation";

    private static final long SERIAL_VERSION = 2618946422580207792L;

    public KeyUsageMismatchException() {
        super(DEFAULT_MESSAGE);
    }

    public KeyUsageMismatchException(String message) {
        super(message);
    }

    public KeyUsageMismatchException(Exception exception) {
        // Unlike AXSecurityException(Exception), which uses the cause's toString as its message,
        // this keeps DEFAULT_MESSAGE and attaches the exception only as the cause.
        super(DEFAULT_MESSAGE, exception);
    }

    public KeyUsageMismatchException(String message, Exception exception) {
       super(message, exception);
    }


}

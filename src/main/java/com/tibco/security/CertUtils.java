/*
 * Offers a single static check on a certificate's key usage; it has no state and cannot be
 * instantiated.
 */
package com.tibco.security;

import iaik.x509.X509Certificate;

/**
 * Checks what a certificate's key may be used for.
 */
public class CertUtils {

    // key usage bits: digitalSignature and nonRepudiation
    private static final int DIGITAL_SIGNATURE = 0;
    /**
     * Indexes into the boolean array that getKeyUsage returns.
     */
    private static final int NON_REPUDIATION = 1;

    private CertUtils() {
    }

    /**
     * Tells whether the key of the certificate may sign: its key usage allows a digital signature
     * or non-repudiation, or the certificate has no key usage extension.
     *
     * @param certificate the certificate
     * @return true if the key may sign
     */
    public static boolean canSign(X509Certificate certificate) {
        // getKeyUsage returns null when the certificate has no key usage extension.
        boolean[] keyUsage = certificate.getKeyUsage();
        // For example, a certificate whose key usage marks only keyEncipherment gives false, while
        // one without the extension gives true.
        return keyUsage == null || keyUsage[DIGITAL_SIGNATURE] || keyUsage[NON_REPUDIATION];
    }
}

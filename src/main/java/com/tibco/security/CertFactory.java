/*
 * Turns any java.security.cert.Certificate into a Cert and reports a failure to parse it as
 * AXSecurityException.
 */
package com.tibco.security;

import iaik.x509.X509Certificate;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;

/**
 * Creates {@link Cert} objects.
 */
public class CertFactory {

    /**
     * Only the static method is meant to be used; no instances can be created.
     */
    private CertFactory() {
    }

    /**
     * Creates a Cert from an X.509 certificate.
     *
     * @param certificate the certificate
     * @return the Cert holding it
     * @throws AXSecurityException if the certificate is not a valid X.509 certificate
     */
    public static Cert createCert(Certificate certificate) throws AXSecurityException {
        // A certificate that is already of the vendor type is wrapped directly, without being
        // encoded again.
        if (certificate instanceof X509Certificate) return new Cert((X509Certificate) certificate);
        try {
            // Any other certificate is re-parsed from its encoded bytes; a null certificate is not
            // checked and fails on getEncoded.
            return new Cert(new X509Certificate(certificate.getEncoded()));
        } catch (CertificateException e) {
            throw new AXSecurityException(e);
        }
    }
}

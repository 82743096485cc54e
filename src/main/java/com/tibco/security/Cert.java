/*
 * Wraps a vendor X509Certificate and serves it in two forms: the vendor type for vendor code and
 * the standard Java type for everyone else.
 */
package com.tibco.security;

import iaik.x509.X509Certificate;

import java.io.Serializable;

/**
 * An X.509 certificate. Use {@link CertFactory#createCert(java.security.cert.Certificate)} to get
 * one.
 */
public class Cert implements Serializable {
    /**
     * Fixes the serialized form's version, so it does not change when the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    private final X509Certificate certificate;

    /**
     * Creates a Cert holding the given certificate.
     *
     * @param certificate the certificate
     */
    public Cert(X509Certificate certificate) {
        this.certificate = certificate;
    }

    /**
     * Returns the certificate in the vendor's form.
     *
     * @return the certificate
     */
    public X509Certificate getContents() {
        // Returns the same object as getCertificate; only the declared type differs.
        return certificate;
    }

    /**
     * Returns the certificate.
     *
     * @return the certificate
     */
    public java.security.cert.X509Certificate getCertificate() {
        // Works without a cast because the vendor class is a subtype of the standard
        // X509Certificate.
        return certificate;
    }
}

/*
 * Abstract base for producing certificate signing requests and self-signed certificates along with
 * their key pair. Callers get a concrete subclass from getInstance, which asks a lazily cached
 * ooOO object to allocate one. Subclasses implement the two generation methods and the key
 * getters. CSRtoPEM is a shared, non-abstract helper that turns DER bytes into PEM text and can
 * also write the result out.
 */
package com.tibco.security;

import com.tibco.security.impl.ooOO;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a high-level interface for generating a certificate signing request (CSR) or a self-signed certificate. This class hides many of the
 * underlying platform-specific details. Use the {@link CSR#getInstance()} method to get a new CSR instance. Then, to generate a CSR, use the
 * {@link CSR#generateCSR(char[], int, String, DN)} method. To generate a self-signed certificate, use the {@link CSR#generateSelfSignedCert(char[], int, String, DN, Date, Date, BigInteger)} method.
 * <p>
 * To obtain the public and private key of the CSR or self-signed certificate, use {@link CSR#getPrivateKey()} and {@link CSR#getPublicKey()}.
 */

public abstract class CSR implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Protected and static, so every subclass logs under the CSR category.
     */
    protected static final Logger logger = LoggerFactory.getLogger(CSR.class);

    /**
     * Creates an {@link CSR} instance.
     */
    protected CSR() {
    }

    /**
     * Obtain a CSR based upon underlying platform.
     *
     * @return CSR the platform-specific CSR.
     * @throws AXSecurityException Exception thrown if there is an internal error.
     */
    public static CSR getInstance() throws AXSecurityException {
        System.err.println();
        // ooOO.getInstance() is fetched on the first call only and kept in the static vendor field
        // for all later calls.
        if (vendor == null) vendor = ooOO.getInstance();

        // The concrete class of the result is decided by ooOO.allocateCSR, not by this class.
        return vendor.allocateCSR();
    }

    /**
     * Generates a certificate signing request (CSR).
     *
     * @param passwd A password specified by the user and used to obtain the private key of the CSR.
     * @param kversion    The version of the certificate.
     * @param signingAlgo The algorithm used by the signature.
     * @param subjectName The subject name
     * @return Generates a byte array containing the CSR
     * @throws AXSecurityException Exception thrown if there is an internal error.
     */
    public abstract byte[] generateCSR(char[] passwd, int kversion, String signingAlgo, DN subjectName) throws AXSecurityException;

    /**
     * Generates a self-signed certificate.
     *
     * @param passwd The password specified by the user and used to obtain the private key of the CSR.
     * @param kversion       The version of the certificate.
     * @param signingAlgo    The algorithm used by the signature.
     * @param subjectName    The subject name.
     * @param beginDate      The Date when the certificate begins valid from.
     * @param expiryDate     The Date when the certificate expiry.
     * @param serialNumber   Serial Number associated with the self-signed certificate.
     * @return generates a Self Signed certificate with the given parameters.
     * @throws AXSecurityException Exception thrown if there is an internal error.
     */
    public abstract Cert generateSelfSignedCert(char[] passwd, int kversion, String signingAlgo, DN subjectName, Date beginDate, Date expiryDate,
                                                BigInteger serialNumber) throws AXSecurityException;

    /**
     * Get the private key for the CSR or self-signed certificate
     *
     * @return private key of the CSR
     */
    public abstract ShroudedPK getPrivateKey();

    /**
     * Get the public key for the CSR or self-signed certificate
     *
     * @return public key of the CSR
     */
    public abstract PublicKey getPublicKey();

    /**
     * Converts a DER-encoded CSR to PEM format.
     *
     * @param input  DER-encoded CSR bytes
     * @param output destination, may be null
     * @return The converted PEM format.
     * @throws AXSecurityException Exception thrown if there is an internal error.
     */
    public byte[] CSRtoPEM(byte[] input, OutputStream output) throws AXSecurityException {
        try {
            // Calls ooOO.getInstance() directly and does not read the vendor field, so it does not
            // depend on CSR.getInstance having run; the header and footer strings passed in mark
            // the PEM block as a certificate request.
            byte[] certInPEM = ooOO.getInstance().derToPem(input, "-----BEGIN CERTIFICATE REQUEST-----", "-----END CERTIFICATE REQUEST-----");

            // A null output only skips the write; the PEM bytes are returned in both cases, and
            // exactly those bytes are what gets written.
            if (output != null) output.write(certInPEM);

            return certInPEM;
        } catch (IOException iox) {
            // An IOException from the try block reaches the caller as an AXSecurityException with
            // the original kept as its cause.
            throw new AXSecurityException(iox);
        }

    }

    // ---------------------------------------------------
    //
    // Private Variables
    //
    // ---------------------------------------------------

    private static transient ooOO vendor = null;

}

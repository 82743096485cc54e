/*
 * Ties one private key to its certificate chain and hands out the same key and chain for both the
 * signing and the encryption role. The two encryption-chain getters handle a missing chain
 * differently: one throws, the other returns null.
 */
package com.tibco.security;

/**
 * A user identity: a private key with the certificate chain of its public key, the first
 * certificate being the user's own. The key and chain serve for signing and for decryption.
 */
public class Identity {

    private final PK key;

    private final Cert[] certChain;

    /**
     * Creates an identity.
     *
     * @param key       the private key
     * @param certChain the certificate chain, the user's certificate first; may be null
     */
    public Identity(PK key, Cert[] certChain) {
        // The array is kept as passed, not copied, so a later change to the caller's array is seen
        // here.
        this.key = key;
        this.certChain = certChain;
    }

    /**
     * Returns the signing key.
     *
     * @return the private key
     */
    public PK getSigningKey() {
        // The same key as getEncryptionKey; one key serves both roles.
        return key;
    }

    /**
     * Returns the certificate chain of the signing key.
     *
     * @return the certificate chain, the signer's certificate first
     */
    public Cert[] getSigningCertChain() {
        // May return null or an empty array, unlike getEncryptionChain, which throws in that case.
        return certChain;
    }

    /**
     * Returns the decryption key.
     *
     * @return the private key
     */
    public PK getEncryptionKey() {
        return key;
    }

    /**
     * Returns the certificate chain of the encryption key.
     *
     * @return the certificate chain, the user's certificate first
     * @throws AXSecurityException if this identity has no certificate chain
     */
    public Cert[] getEncryptionCertChain() throws AXSecurityException {
        // A null chain and an empty chain are treated alike.
        if (certChain == null || certChain.length == 0) throw new AXSecurityException("no encryption certificate chain");
        return certChain;
    }

    /**
     * Returns the certificate of the encryption key.
     *
     * @return the user's certificate, or null if there is no chain
     */
    public Cert getEncryptionCertificate() {
        // Returns the first entry without checking that the chain is ordered as the constructor
        // expects.
        return certChain == null || certChain.length == 0 ? null : certChain[0];
    }
}

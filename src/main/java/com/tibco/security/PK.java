/*
 * Wraps a java.security.PrivateKey for the toolkit. ShroudedPK extends it to keep an encrypted
 * copy next to the key.
 */
package com.tibco.security;

import java.io.Serializable;
import java.security.PrivateKey;

/**
 * A private key.
 */
public class PK implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Final and set once, so a PK always returns the key it was built with.
     */
    private final PrivateKey privateKey;

    /**
     * Creates a PK holding the given private key.
     *
     * @param privateKey the private key
     */
    public PK(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * Returns the private key.
     *
     * @return the private key
     */
    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    /**
     * Returns the private key in the vendor's form, which is the private key itself.
     *
     * @return the private key
     */
    public PrivateKey getContents() {
        // Identical to getPrivateKey; both return the one stored key.
        return privateKey;
    }
}

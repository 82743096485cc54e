/*
 * Holds a private key together with its PKCS#8 encrypted form, made once in the constructor under
 * the owner's password. The plain key stays reachable through the inherited getters; only
 * getEncoded returns the encrypted form.
 */
package com.tibco.security;

import java.security.PrivateKey;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.pkcs.jcajce.JcaPKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

/**
 * A generated private key, shrouded by the password of its owner: its stored form is a PKCS#8
 * EncryptedPrivateKeyInfo encrypted under that password.
 */
public class ShroudedPK extends PK {
    private static final long serialVersionUID = 1L;

    private final byte[] encoded;

    /**
     * Creates a ShroudedPK of the private key, encrypting it under the password.
     *
     * @param privateKey the private key
     * @param password   the password of its owner
     * @throws AXSecurityException if the key cannot be encrypted
     */
    public ShroudedPK(PrivateKey privateKey, char[] password) throws AXSecurityException {
        // The plain key is kept by PK, so getPrivateKey still returns it unencrypted.
        super(privateKey);
        try {
            // Password-based encryption with AES-256 in CBC mode through a new BouncyCastle
            // provider instance, giving the DER bytes of an EncryptedPrivateKeyInfo.
            encoded = new JcaPKCS8EncryptedPrivateKeyInfoBuilder(privateKey)
                    .build(new JcePKCSPBEOutputEncryptorBuilder(NISTObjectIdentifiers.id_aes256_CBC)
                            .setProvider(new BouncyCastleProvider()).build(password)).getEncoded();
        } catch (Exception e) {
            // Any failure in encoding or encryption is wrapped, so construction either yields both
            // forms or throws.
            throw new AXSecurityException("Unable to shroud the private key", e);
        }
    }

    /**
     * Returns the private key encrypted under the password, as a DER PKCS#8 EncryptedPrivateKeyInfo.
     *
     * @return the encrypted private key
     */
    public byte[] getEncoded() {
        // Returns a copy, so callers cannot change the stored bytes.
        return encoded.clone();
    }
}

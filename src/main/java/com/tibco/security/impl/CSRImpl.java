/*
 * Creates a fresh key pair for every CSR or self-signed certificate and keeps the most recent
 * pair, and its password-encrypted private key, in instance fields. newKeyPair picks the key
 * algorithm from the end of the signing algorithm's name, stores the pair and returns a signer.
 * The generate methods then build the PKCS#10 request or an X.509 certificate with that signer.
 * getPrivateKey and getPublicKey therefore reflect only the latest generate call.
 */
package com.tibco.security.impl;

import com.tibco.security.AXSecurityException;
import com.tibco.security.CSR;
import com.tibco.security.Cert;
import com.tibco.security.CertFactory;
import com.tibco.security.DN;
import com.tibco.security.ShroudedPK;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v1CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * The CSR of the crypto vendor: generates a new key pair for each request or certificate, of the
 * kind the signing algorithm asks for (RSA 2048, EC 256 for "...withECDSA", DSA 2048 for "...withDSA").
 */
class CSRImpl extends CSR {
    private static final long serialVersionUID = 1L;

    /**
     * Replaced by every generate call; it stays null until the first one.
     */
    private KeyPair keyPair;

    /**
     * The private key of keyPair, encrypted under the password of the last generate call.
     */
    private ShroudedPK privateKey;

    public byte[] generateCSR(char[] passwd, int kversion, String signingAlgo, DN subjectName) throws AXSecurityException {
        try {
            ContentSigner signer = newKeyPair(passwd, signingAlgo);
            // The request carries the new public key under the parsed subject name and is signed
            // with the matching private key; the DER bytes are returned.
            return new JcaPKCS10CertificationRequestBuilder(new X500Name(subjectName.getName()), keyPair.getPublic())
                    .build(signer).getEncoded();
        } catch (Exception e) {
            logger.error(null, e);
            // Every failure, including a malformed subject name, is logged and wrapped.
            throw new AXSecurityException("Unable to generate the CSR", e);
        }
    }

    public Cert generateSelfSignedCert(char[] passwd, int kversion, String signingAlgo, DN subjectName, Date beginDate, Date expiryDate,
                                       BigInteger serialNumber) throws AXSecurityException {
        try {
            ContentSigner signer = newKeyPair(passwd, signingAlgo);
            X500Name name = new X500Name(subjectName.getName());
            // A version of 1 gives a v1 certificate, and any other number a v3 one; issuer and
            // subject are the same name, which makes the certificate self-signed.
            X509CertificateHolder holder = kversion == 1
                    ? new JcaX509v1CertificateBuilder(name, serialNumber, beginDate, expiryDate, name, keyPair.getPublic()).build(signer)
                    : new JcaX509v3CertificateBuilder(name, serialNumber, beginDate, expiryDate, name, keyPair.getPublic()).build(signer);
            // The converter returns a standard certificate, which CertFactory turns into a Cert,
            // re-parsing it if it is not already of the vendor type.
            return CertFactory.createCert(new JcaX509CertificateConverter().getCertificate(holder));
        } catch (Exception e) {
            logger.error(null, e);
            throw new AXSecurityException("Unable to generate the self-signed certificate", e);
        }
    }

    /**
     * Null until the first generate call.
     */
    public ShroudedPK getPrivateKey() {
        return privateKey;
    }

    public PublicKey getPublicKey() {
        // Null until the first generate call, since keyPair starts null.
        return keyPair == null ? null : keyPair.getPublic();
    }

    // Generates the key pair the signing algorithm needs and returns a signer with its private key
    private ContentSigner newKeyPair(char[] passwd, String signingAlgo) throws Exception {
        String algo = signingAlgo.toUpperCase();
        // ECDSA is tested before DSA because it also ends in DSA. For example, SHA256withECDSA
        // gives EC, SHA1withDSA gives DSA, and SHA256withRSA, or any other name, gives RSA.
        String keyAlgo = algo.endsWith("ECDSA") ? "EC" : algo.endsWith("DSA") ? "DSA" : "RSA";
        KeyPairGenerator generator = KeyPairGenerator.getInstance(keyAlgo);
        // EC keys are 256 bits; DSA and RSA keys are 2048 bits.
        generator.initialize(keyAlgo.equals("EC") ? 256 : 2048, ooOO.getInstance().getSecureRandom());
        // The fields are replaced here, before the signer or the certificate is built, so a later
        // failure in the same call leaves them holding the new pair.
        keyPair = generator.generateKeyPair();
        privateKey = new ShroudedPK(keyPair.getPrivate(), passwd);
        // The signer uses the name as given, not the upper-cased copy, and draws its randomness
        // from the vendor's generator.
        return new JcaContentSignerBuilder(signingAlgo).setSecureRandom(ooOO.getInstance().getSecureRandom()).build(keyPair.getPrivate());
    }
}

/*
 * Wraps an IAIK SignedContent to produce and check S/MIME signatures. init sets the signing mode,
 * and the setContent and setDataHandler variants then create the vendor object as clear-signed
 * when the mode is 1, so init must come first. sign attaches the identity's chain and adds one
 * signer. output writes the entity, and verify either returns the embedded signer certificate or
 * checks against a given one. getMessageDigest finds the signer info for a certificate and reads
 * its digest from the signed attribute, or recovers it by RSA-decrypting the signature.
 * CompressAndSignedContentImpl reuses the signedContent field and algorithmFor.
 */
package com.tibco.security.smime.oOOO;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertFactory;
import com.tibco.security.CertUtils;
import com.tibco.security.Identity;
import com.tibco.security.excp.KeyUsageMismatchException;
import com.tibco.security.smime.SignedContent;

import iaik.asn1.DerCoder;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.cms.DigestInfo;
import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.SignerInfo;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.Certificate;

import javax.activation.DataHandler;
import javax.crypto.Cipher;
import javax.mail.MessagingException;
import javax.mail.Multipart;

/**
 * Class that allows you to sign and verify the contents of a <CODE>
 * BodyPart</CODE>
 * 
 * The contents may contain multiple signers.
 */
public class SignedContentImpl implements SignedContent {
    // content signed object
    iaik.smime.SignedContent signedContent = null;

    // signing mode
    int mode;

    // certificate chain array
    X509Certificate[] signingCerts;

    /**
     * Initialize the SignedContent object with the signing mode.
     * @param signingMode
     *
     * @exception AXSecurityException
     */
    public void init(int signingMode)
      throws AXSecurityException {
        // The mode is read only when a new vendor object is created, so changing it later does not
        // affect an object that already exists.
        mode = signingMode;
    }

    /**
     * Sign the contents with the specified message digest algorithm using one
     * specific user identity.
     *
     * @param identity
     *            one user identity that has the signing key
     * @param digestAlgorithm
     *            the name of message digest algorithm
     *
     * @exception AXSecurityException
     *                if the message digest algorithm is not supported
     */
    public void sign(Identity identity, String digestAlgorithm)
      throws AXSecurityException {
        if (identity == null || digestAlgorithm == null) {
            throw new AXSecurityException("Got an invalid input parameter, indentity or algorithm is null.");
        }
        try {
            if(identity.getSigningKey() == null){
                  throw new AXSecurityException("null signing key found");
              }

            // The digest name is resolved before the chain is read, so an unsupported name fails
            // before any certificate is set.
            AlgorithmID algID = algorithmFor(digestAlgorithm);

            // retrieve cert chain - caller will decide whether to send it or not
			Cert[] signingChain = identity.getSigningCertChain();



			// convert it into a format that smime can use
			signingCerts = new X509Certificate[signingChain.length];
			
			// Element 0 of the converted chain is taken as the signer's certificate below; an
			// empty chain raises ArrayIndexOutOfBoundsException, which is wrapped further down.
			for (int i=0; i < signingChain.length; i++)
				signingCerts[i] = signingChain[i].getContents();

			// enforce permitted certificate key usage -- check signing usage
			if(!CertUtils.canSign(signingCerts[0]))
				throw new KeyUsageMismatchException();
			
            PrivateKey signingKey = identity.getSigningKey().
                getPrivateKey();

            signedContent.setCertificates(signingCerts);

            // signedContent must already exist; if no content was set, the resulting
            // NullPointerException is wrapped as AXSecurityException.
            signedContent.addSigner(signingKey, signingCerts[0], algID, null);
        } catch (AXSecurityException e) {
            // allow the AXSecurityExceptions
            throw e;
        } catch (Exception ex) {
            // AXSecurityException and its subclasses pass through unchanged; every other exception
            // is wrapped.
            throw new AXSecurityException(ex);
        }
    }

    /**
     *
     * @exception AXSecurityException if the digest algorithm is not supported
     */
    protected AlgorithmID algorithmFor(String digestAlgorithm) throws
        AXSecurityException {
        // Names match case-insensitively and without hyphens: "sha256" and "SHA256" succeed,
        // "SHA-256" falls through to the exception.
        if (digestAlgorithm.equalsIgnoreCase("SHA1"))
            return sha1Algorithm;

        if (digestAlgorithm.equalsIgnoreCase("MD5"))
            return md5Algorithm;
        
        if (digestAlgorithm.equalsIgnoreCase("SHA256"))
            return sha256Algorithm;
        
        if (digestAlgorithm.equalsIgnoreCase("SHA384"))
            return sha384Algorithm;
        
        if (digestAlgorithm.equalsIgnoreCase("SHA512"))
            return sha512Algorithm;

        throw new AXSecurityException("unsupported message digest algorithm: " +
                                      digestAlgorithm);
    }
    
    /**
     * Carries a standard algorithm's OID under a short lowercase name, which getName and toString
     * return.
     */
    private static class NamedAlgorithmID extends AlgorithmID {

        private final String name;
        
        public NamedAlgorithmID(String name, AlgorithmID other){
            super(other.getAlgorithm(), name);
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public String toString(){
            return this.name;
        }
    }
    
    /**
     * Shared constants: algorithmFor returns the same instance on every call.
     */
    private static final AlgorithmID md5Algorithm = new NamedAlgorithmID("md5", AlgorithmID.md5);

    private static final AlgorithmID sha1Algorithm = new NamedAlgorithmID("sha1", AlgorithmID.sha1);

    private static final AlgorithmID sha256Algorithm = new NamedAlgorithmID("sha256",AlgorithmID.sha256);
    private static final AlgorithmID sha384Algorithm = new NamedAlgorithmID("sha384",AlgorithmID.sha384);
    private static final AlgorithmID sha512Algorithm = new NamedAlgorithmID("sha512",AlgorithmID.sha512);
    /**
     * Sets the body of this <CODE> BodyPart </CODE> to sign, from an
     * JavaMail object and MIME content-type.
     *
     * @param object
     *            the entity content,
     * @param mimeType
     *            the MIME type of the entity,
     *
     * @exception AXSecurityException
     */
    public void setContent(Object object, String mimeType)
      throws AXSecurityException {
        // signing mode 1 selects a clear-signed message
        signedContent = new iaik.smime.SignedContent(mode == 1);
        // Each call creates a new vendor object, so signers added before are dropped; set content
        // before sign.
        signedContent.setContent(object, mimeType);
    }

    /**
     * Sets the body of this <CODE> BodyPart </CODE> to sign, from a
     * <CODE>javax.mail.Multipart</CODE>.
     *
     * @param multipart the Multipart of entity to be signed,
     *
     * @exception AXSecurityException
     */
    public void setContent(Multipart multipart) throws AXSecurityException {
        // An iaik SignedContent is adopted as it is, keeping its own clear-signing setting
        // regardless of mode.
        if (multipart instanceof iaik.smime.SignedContent) {
            signedContent = (iaik.smime.SignedContent) multipart;
        } else {
            signedContent = new iaik.smime.SignedContent(mode == 1);
            signedContent.setContent(multipart);
        }
    }

    /**
     * Requires content to be set first, since it acts on the current vendor object.
     */
    public void setContentContentTransferEncoding(String encoding) {
        signedContent.setContentContentTransferEncoding(encoding);
    }
    
    /**
     * Return the DataHandler for the signed content of this bodyPart.
     */
    public DataHandler getDataHandler() throws AXSecurityException {
        // The handler wraps the vendor object itself, with its current content type.
        return new DataHandler(getVendorSignedObject(), getContentType());
    }

    public void setDataHandler(DataHandler dh)
        throws AXSecurityException {

        // Like setContent, this replaces the vendor object and loses earlier signers.
        signedContent = new iaik.smime.SignedContent(mode == 1);
        signedContent.setDataHandler(dh);
      
    }

    /**
     * A null argument fails with NullPointerException at getClass.
     */
    public void setContent(Object vendorObject) throws AXSecurityException {

        if (vendorObject instanceof iaik.smime.SignedContent) {
            signedContent = (iaik.smime.SignedContent) vendorObject;
        } else if (vendorObject instanceof Multipart) {
            setContent( (Multipart) vendorObject);
        } else {
            throw new AXSecurityException("invalid object type: " +
                                          vendorObject.getClass().getName());
        }
    }

    /**
     * Return the certificates included in the signedContent.
     *
     * @return a array of <CODE>Cert</CODE> objects. If no certificates
     * included in the signed content, an empty array will be returned.
     */
    public Cert[] getCertificates() throws AXSecurityException {
        // A null certificate list is turned into an empty array rather than returned as null.
        Certificate[] certificates = signedContent.getCertificates();
        if (certificates == null) {
            return new Cert[0];
        }

        Cert[] toRet = new Cert[certificates.length];

        for (int i = 0; i < certificates.length; i++) {
            toRet[i] = CertFactory.createCert(certificates[i]);
        }

        return toRet;
    }

    /**
     * Verify the signed content by the signer's certificate included in the
     * SignedContent object.
     *
     * @return The signer's certificate included in the signed content.
     *
     * @exception AXSecurityException
     */
    public Cert verify() throws AXSecurityException {
        try {
            // The vendor verify checks the signature with the embedded certificate and returns it;
            // any failure is wrapped.
            return CertFactory.createCert(signedContent.verify());
        } catch (Exception ex) {
            throw new AXSecurityException(ex);
        }
    }

    /**
     * Verify the signed content by the public key of the specified signer's
     * certificate.
     *
     * @param signerCert
     *            the signer's certificate whose public key is used to verify
     *            the signed content.
     *
     * @exception AXSecurityException
     */
    public void verify(Cert signerCert) throws AXSecurityException {
        try {
            // Checks the signature only against this certificate's public key; no embedded
            // certificate is consulted.
            signedContent.verify(signerCert.getCertificate().getPublicKey());
        } catch (SignatureException ex) {
            throw new AXSecurityException(ex);
        }
    }

    /**
     * Output the signed content.
     *
     * @param stream
     *            Output stream
     * @param format
     *            format string for the output data; not used.
     *
     * @exception AXSecurityException
     *            if there is internal error
     * @exception IOException
     *            if the output stream can't be correctly written
     */
    public void output(OutputStream stream, String format)
        throws AXSecurityException, IOException {
        try {
            signedContent.writeTo(stream);
        } catch (MessagingException ex) {
            throw new AXSecurityException(ex);
        }
    }

    /**
     * Returns the <code>Content-Type</code> of Entity
     *
     * @return
     *
     */
    public String getContentType() {
        return signedContent.getContentType();
    }

    /**
     * Returns the Enitity
     *
     * @return
     */
    public Object getContent() throws AXSecurityException {
        try {
            return signedContent.getContent();
        } catch (Exception ex) {
            throw new AXSecurityException(ex);
        }
    }

    /**
     * Retrieves the message digest from the signerInfos in this signed content.
     * If no certificate is given, the signer's certificate obtained by verifying
     * the signed content is used. If no SignerInfo matches the certificate, an
     * exception is thrown.
     *
     * @param signerCert Specifies which signer's message digest you're interested
     * in.  May be null.
     * @return Message digest for the specified signer
     */
    public byte[] getMessageDigest(Cert signerCert)
      throws AXSecurityException {
        SignerInfo[] signerInfos = null;
        try {
            // An empty or missing signer-info list throws AXSecurityException, which passes
            // through because only GeneralSecurityException is caught below.
            signerInfos = signedContent.getSignerInfos();

            if(signerInfos == null || signerInfos.length < 1)
            throw new AXSecurityException("No SignerInfos found in signed content");

            // no signerCert specified --> use the certificate of the verified signer
            if(signerCert == null) signerCert = CertFactory.createCert(signedContent.verify());

            SignerInfo targetInfo = null;
            // signerCert.getCertificate() must return an iaik X509Certificate; anything else
            // throws ClassCastException, which this method does not catch.
            IssuerAndSerialNumber ias =
                new IssuerAndSerialNumber((X509Certificate)signerCert.
                                          getCertificate());

            for(int i = 0; i < signerInfos.length; i++){
                // The first signer info whose identifier equals the certificate's issuer and
                // serial number is used; later duplicates are ignored.
                if(signerInfos[i].getSignerIdentifier().equals(ias)){
                    targetInfo = signerInfos[i];
                    break;
                }
            }
            if(targetInfo == null)
                throw new AXSecurityException("Couldn't find SignerInfo in signed content");

            else return messageDigestOf(targetInfo, signerCert);

        } catch (GeneralSecurityException ex) {
             // Only the message is kept; the original exception is not attached as a cause.
             throw new AXSecurityException("Couldn't find Message Digest: " +
                                          ex.getMessage());
        }
    }

    /**
     * Assumes that invoker has verified that siginfo is 'in' signedContent --
     * retrieves the messageDigest attribute from siginfo,
     * or if absent, manually decrypts the encrypted digest included in the
     * signatureData.  NOTE: hardcodes RSA_ES algorithm in the event that
     * signatureData must be manually decrypted.
     *
     * @param signerInfo The signerInfo which contains the signature and
     * message digest.
     * @param signerCert The Cert of the signer, needed if it's necessary to
     * decrypt the signatureData.
     * @return The signer's message digest which was signed.
     */
    byte[] messageDigestOf(SignerInfo signerInfo, Cert signerCert)
        throws AXSecurityException {
        Attribute digestAttribute = signerInfo.getSignedAttribute(ObjectID.
            messageDigest);

        //return value from messageDigest attribute
        if (digestAttribute != null) {
            // Takes the first value of the messageDigest attribute as an OCTET_STRING holding the
            // digest bytes.
            return (byte[]) ( (OCTET_STRING) digestAttribute.getValue()[0]).getValue();
        } else {
            //get signatureData from siginfo
            try {
                // Without a messageDigest attribute, the digest is recovered from the raw
                // signature, which only works for RSA signatures.
                byte[] sigData = signerInfo.getSignatureValue();

                //quick check to determine type of encryptionAlgorithm used
                if (!signerInfo.getSignatureAlgorithm().
                        equals(AlgorithmID.rsaEncryption))
                    throw new AXSecurityException(
                        "Error retrieving message digest: invalid signature algorithm: "
                        + signerInfo.getSignatureAlgorithm().toString());

                //decrypt signatureData to get the asn1 DigestInfo
                Cipher cipher = Cipher.getInstance(
                    "RSA/ECB/PKCS1Padding");
                // RSA decryption with the signer's public key undoes the PKCS#1 v1.5 signing step
                // and yields the DER-encoded DigestInfo.
                cipher.init(Cipher.DECRYPT_MODE,
                            signerCert.getCertificate().getPublicKey());
                byte[] cleartext = cipher.doFinal(sigData);
                // DigestInfo holds the digest algorithm and the digest value; only the value is
                // returned.
                DigestInfo dInfo = new DigestInfo(DerCoder.decode(cleartext));

                //returning message digest value
                return dInfo.getDigest();
            } catch (AXSecurityException ex) {
                // The algorithm check's own exception passes through unchanged, not wrapped a
                // second time.
                throw ex;
            } catch (Exception ex) {
                // Cipher and decoding failures keep only their message, with no cause attached.
                throw new AXSecurityException(
                    "Error retrieving message digest: " + ex.getMessage());
            }
        }
    }

    public Object getVendorSignedObject() {
        return signedContent;
    }
}

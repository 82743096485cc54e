/*
 * Wraps an IAIK EncryptedContent to build and open S/MIME enveloped entities. The vendor object
 * starts null and is set either by init, from an existing vendor object, or by a setContent
 * variant, each of which creates a new object. encrypt then adds RSA recipients and a symmetric
 * algorithm and returns the same configured object. The decrypt variants unlock it with a private
 * key chosen from a single identity, from the first identity matching a recipient info, or from a
 * bare PK, and return the decrypted content.
 */
package com.tibco.security.smime.oOOO;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.Identity;
import com.tibco.security.PK;
import com.tibco.security.smime.EncryptedContent;
import com.tibco.security.smime.SMIMEConstants;
import com.tibco.security.smime.SignedContent;

import iaik.asn1.structures.AlgorithmID;
import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.RecipientInfo;

import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.Multipart;

/**
 * Encrypts the content of a BodyPart.
 */
public class EncryptedContentImpl implements EncryptedContent, SMIMEConstants {

    // content encrypted object
    iaik.smime.EncryptedContent encryptedContent = null;

    /**
     * Initialize the EncryptedContent object with the vendor specific object.
     *
     * @param vendorObject
     *
     * @exception AXSecurityException
     */
    public void init(Object vendorObject) throws AXSecurityException {

        // A null argument also fails here, because instanceof is false for null.
        if (!(vendorObject instanceof iaik.smime.EncryptedContent)) {
            throw new AXSecurityException("invalid object type");
        }

        encryptedContent = (iaik.smime.EncryptedContent) vendorObject;
    }

    /**
     * Encrypt the content using a single certificate for the recipient who
     * will decrypt it.
     *
     * @param recipient The recipient's certificate.
     * @param algorithm The encryption algorithm code.
     * @return the encrypted content object.
     *
     * @exception AXSecurityException
     * @see SMIMEConstants
     */
    public Object encrypt(Cert recipient, int algorithm) throws
        AXSecurityException {
        // Delegates to the array form with a one-element array, so both paths add recipients the
        // same way.
        Cert[] recipients = new Cert[1];
        recipients[0] = recipient;

        return encrypt(recipients, algorithm);
    }

    /**
     * Encrypt the content using an array of certificates for recipients
     * who will decrypt it.
     *
     * @param recipients An array of the recipients' certificates.
     * @param algorithm The encryption algorithm code.
     * @return the encrypted content object.
     *
     * @exception AXSecurityException
     * @see SMIMEConstants
     */
    public Object encrypt(Cert[] recipients, int algorithm) throws
        AXSecurityException {
        encryptedContent.setSMimeType();

        // set the certificates of all recipients
        for (int a = 0; a < recipients.length; a++) {
            // Every recipient uses RSA key transport, and recipients are added in array order.
            // decrypt(Identity[]) later matches against recipient infos in this order. An empty
            // array adds none.
            encryptedContent.addRecipient(recipients[a].
                                          getContents(),
                                          AlgorithmID.rsaEncryption);
        }

        // set the secret key algorithm
        switch (algorithm) {
            case AES_128:
                encryptedContent.setEncryptionAlgorithm(AlgorithmID.
                    aes_128_CBC, 128);
                break;

            case AES_192:
                encryptedContent.setEncryptionAlgorithm(AlgorithmID.
                    aes_192_CBC, 192);
                break;

            case AES_256:
                encryptedContent.setEncryptionAlgorithm(AlgorithmID.
                    aes_256_CBC, 256);
                break;

            case DES:
                encryptedContent.setEncryptionAlgorithm(AlgorithmID.des_CBC, 0);

                break;

            case TRIPLE_DES:
                encryptedContent.setEncryptionAlgorithm(AlgorithmID.
                    des_EDE3_CBC, 0);

                break;

            case RC2_40:
                encryptedContent.setEncryptionAlgorithm(AlgorithmID.rc2_CBC,
                    40);

                break;

            case RC2_128:
                encryptedContent.setEncryptionAlgorithm(AlgorithmID.rc2_CBC,
                    128);

                break;

            default:
                // The unsupported code is detected after the recipients were added, so they stay
                // on the object when this throws.
                throw new AXSecurityException("unsupported algorithm: " +
                                              algorithm);
        }

        try{
        	// getDataHandler wraps encryptedContent itself, so this returns that same vendor
        	// object, not encrypted bytes.
        	return (getDataHandler().getContent());
        }
        catch(IOException ex){
        	throw new AXSecurityException(ex);
        }
    }

    //----------- some set routines for the encrypted content ----------------//

    /**
     * Sets the body of this <CODE> BodyPart </CODE> to encrypt, from an JavaMail
     * object and MIME content-type.
     *
     * @param object The entity content,
     * @param mimeType the MIME type of the entity,
     *
     * @exception AXSecurityException
     */
    public void setContent(Object object, String mimeType) throws
        AXSecurityException {
        // Each setContent variant creates a new vendor object, dropping any recipients or
        // algorithm set before, so content must be set before encrypt.
        encryptedContent = new iaik.smime.EncryptedContent();
        encryptedContent.setContent(object, mimeType);
    }

    /**
     * Sets the body of this <CODE> BodyPart </CODE> to encrypt, from a
     * <CODE>javax.mail.Multipart</CODE>.
     *
     * @param multipart the Multipart of entity to be encrypted,
     *
     * @exception AXSecurityException
     */
    public void setContent(Multipart multipart) throws AXSecurityException {
        encryptedContent = new iaik.smime.EncryptedContent();
        encryptedContent.setContent(multipart);
    }

    /**
     * Sets the body of this <CODE>BodyPart</CODE> object to encrypt, from a
     * <CODE>SignedContent</CODE> object.
     *
     * @param signedContent
     *            the SignedContent object including signer's certificates and
     *            the digital signature value.
     *
     * @exception AXSecurityException
     */
    public void setContent(SignedContent signedContent) throws
        AXSecurityException {

        encryptedContent = new iaik.smime.EncryptedContent();

        // The wrapper's vendor object must be an iaik SignedContent; any other type fails here
        // with ClassCastException.
        iaik.smime.SignedContent vendorSignedContent = (iaik.smime.SignedContent)
            signedContent.getVendorSignedObject();

        // A signed type containing "multipart", e.g. "multipart/signed; ...", goes in through the
        // Multipart overload; any other type, e.g. an opaque pkcs7-mime type, goes in as an object
        // with that same type string.
        if (vendorSignedContent.getContentType().indexOf("multipart") != -1)

            encryptedContent.setContent(vendorSignedContent);
        else
            encryptedContent.setContent(vendorSignedContent,
                                        vendorSignedContent.getContentType());
    }


    /**
     * Return the DataHandler for the encrypted content of this bodyPart.
     */
    public DataHandler getDataHandler() throws AXSecurityException {
        // getContent returns the vendor wrapper here, not plaintext, so the handler carries the
        // encrypted entity.
        return new DataHandler(getContent(),getContentType());
    }

    //---------------------- Output the encrypted content of this
    // BodyPart------------------------//

    /**
     * Outputs the encrypted entity.
     *
     * @param stream stream to write encrypted entity to,
     * @param format desired output stream format; not used.
     *
     *            <p>
     *            This may cause output to be partially written before an
     *            exception is thrown.
     *            </p>
     *
     * @exception AXSecurityException
     */
    public void output(OutputStream stream, String format) throws
        AXSecurityException, IOException {
        try {
            encryptedContent.writeTo(stream);
        } catch(MessagingException ex) {
            throw new AXSecurityException(ex);
        }
    }

    //------------------- Decrypt the contents of this
    // BodyPart--------------------------//

    /**
     * Decrypt the encrypted content using one specified user identity.
     *
     * @param identity
     *            the user identity which has the decryption key
     *
     * @exception AXSecurityException
     */
    public Object decrypt(Identity identity) throws AXSecurityException {

        try {

            // A missing identity or encryption key is rejected before any recipient lookup.
            if(identity == null || identity.getEncryptionKey() == null)
              throw new AXSecurityException("No decryption keys presented");

            boolean isLimited = true;

            // Whether the encryption chain can be read decides the path: with a chain, the
            // identity goes through recipient-info matching; if the lookup throws
            // AXSecurityException, the key's contents are used directly.
            try{
              identity.getEncryptionCertChain();
              isLimited = false;
            }
            catch(AXSecurityException e){
              // no certificate chain: decrypt with the key alone
            }

            if(!isLimited){
                Identity[] supportedIdentities = {identity};

                return decrypt(supportedIdentities);
            }
            else{
                // This path always uses recipient info 0, so it only opens content where this
                // key's recipient comes first.
                encryptedContent.decryptSymmetricKey(identity.
                    getEncryptionKey().getContents(), 0);

                return encryptedContent.getContent();
            }
        } catch(Exception ex) {
            // Every failure, including an AXSecurityException from the array form, is wrapped once
            // more here.
            throw new AXSecurityException(ex);
        }
    }

    /**
     * Decrypts the encrypted content using the first supplied identity that
     * matches one of the recipient infos. Supplied identities that are not
     * intended recipients are not used for decryption.
     *
     * @param identities
     *            one or more Identities which could have the decryption key.
     *            This array cannot have null or empty elements.
     * @return the content of this EncryptedContent object after decryption.
     * @exception AXSecurityException -
     *                possible causes include supplied DecryptionKeys are not
     *                sufficient to decrypt the content.
     */
    public Object decrypt(Identity[] identities) throws AXSecurityException {

        if(identities == null || identities.length == 0)
            throw new AXSecurityException("No decryption keys presented");

        RecipientInfo[] recipientInfos = encryptedContent.getRecipientInfos();

        Identity cipherIdentity = null;
        int recipientPos = 0;

        // iterate through the identities until one is found that
        // is mentioned in the recipientinfo
        identitiesLoop: for (int a = 0; a < identities.length; a++) {
            // Each identity is identified by the issuer and serial number of its encryption
            // certificate, which is what recipient infos record.
            IssuerAndSerialNumber identityIAS = new IssuerAndSerialNumber(
                identities[a].getEncryptionCertificate().
                getContents());

            // search for a match for this Identity in the recipientInfos
            for (recipientPos = 0; recipientPos < recipientInfos.length;
                 recipientPos++) {
                // The labeled break keeps recipientPos at the matching index. With identities [A,
                // B] and recipient infos [X, B'], where B' is for B, A leaves recipientPos at 2,
                // then B resets it and stops at 1, so recipient info 1 is decrypted with B's key.
                if (recipientInfos[recipientPos].
                    isRecipientInfoFor(identityIAS)) {
                    cipherIdentity = identities[a]; // stop at the first match
                    break identitiesLoop;
                }
            }
        }

        // When nothing matched, recipientPos equals recipientInfos.length, but this exception is
        // thrown before that index could be used.
        if (cipherIdentity == null) // no recipient info matched any identity
            throw new AXSecurityException(
                "Error decrypting content -- no supplied decryption keys match");
        else // iaik can only decrypt one "recipient info" per call. It's
            // passed in as a zero-based array.
        try {
            encryptedContent.decryptSymmetricKey(
                                                 cipherIdentity.
                                                 getEncryptionKey().
                                                 getPrivateKey(),
                                                 recipientPos);

            // getContent is read only after the symmetric key is decrypted, so it returns the
            // decrypted content.
            return encryptedContent.getContent();
        } catch (Exception ex) {
            throw new AXSecurityException(ex);
        }
    }

    /**
     * Decrypt the encrypted content using one specified PK which contains the
     * decryption key.
     *
     * @param key The specified PK which contains the decryption key.
     *
     * @exception AXSecurityException
     */
    public Object decrypt(PK key) throws AXSecurityException {
        // Always uses recipient info 0, so the key must belong to the first recipient.
        try {
            encryptedContent.decryptSymmetricKey(key.
                                                 getPrivateKey(), 0);

            return encryptedContent.getContent();
        } catch (Exception ex) {
            throw new AXSecurityException(ex);
        }
    }

    public String getContentType() {
        return encryptedContent.getContentType();
    }
    
    /**
     * Returns the vendor EncryptedContent itself, not the plaintext that decrypt returns.
     */
    public Object getContent() {
        return encryptedContent;
    }

}

package com.tibco.security.smime;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.Identity;
import com.tibco.security.PK;

import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataHandler;
import javax.mail.Multipart;

/**
 * Content to encrypt, or encrypted content to decrypt. Get one from
 * {@link com.tibco.security.smime.new_.SMIMESupport}.
 */
public interface EncryptedContent {

    /** Sets the encrypted content of the vendor, such as a received message's content. */
    void init(Object vendorObject) throws AXSecurityException;

    /** Encrypts the content for a recipient with an algorithm of {@link SMIMEConstants}; returns the vendor object. */
    Object encrypt(Cert recipient, int algorithm) throws AXSecurityException;

    /** Encrypts the content for recipients with an algorithm of {@link SMIMEConstants}; returns the vendor object. */
    Object encrypt(Cert[] recipients, int algorithm) throws AXSecurityException;

    /** Sets the content to encrypt. */
    void setContent(Object object, String mimeType) throws AXSecurityException;

    /** Sets a multipart as the content to encrypt. */
    void setContent(Multipart multipart) throws AXSecurityException;

    /** Sets signed content as the content to encrypt. */
    void setContent(SignedContent signedContent) throws AXSecurityException;

    /** Returns the DataHandler of the encrypted content. */
    DataHandler getDataHandler() throws AXSecurityException;

    /** Writes the encrypted content. */
    void output(OutputStream stream, String format) throws AXSecurityException, IOException;

    /** Decrypts the content with an identity. */
    Object decrypt(Identity identity) throws AXSecurityException;

    /** Decrypts the content with the first identity that is a recipient. */
    Object decrypt(Identity[] identities) throws AXSecurityException;

    /** Decrypts the content with the private key of the first recipient info. */
    Object decrypt(PK key) throws AXSecurityException;

    /** Returns the MIME type of the encrypted content. */
    String getContentType();

    /** Returns the vendor's encrypted content. */
    Object getContent();
}

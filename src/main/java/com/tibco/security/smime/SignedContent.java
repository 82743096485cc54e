package com.tibco.security.smime;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.Identity;

import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataHandler;
import javax.mail.Multipart;

/**
 * Content to sign, or signed content to verify. Get one from
 * {@link com.tibco.security.smime.new_.SMIMESupport}.
 */
public interface SignedContent {

    /** Sets the signing mode: 1 for a clear-signed message, else opaque. */
    void init(int signingMode) throws AXSecurityException;

    /** Signs the content with a digest algorithm: MD5, SHA1, SHA256, SHA384 or SHA512. */
    void sign(Identity identity, String digestAlgorithm) throws AXSecurityException;

    /** Sets the content to sign. */
    void setContent(Object object, String mimeType) throws AXSecurityException;

    /** Sets a multipart as the content to sign. */
    void setContent(Multipart multipart) throws AXSecurityException;

    /** Sets the signed content of the vendor, such as a received message's content. */
    void setContent(Object vendorObject) throws AXSecurityException;

    /** Sets the Content-Transfer-Encoding of the content to sign. */
    void setContentContentTransferEncoding(String encoding);

    /** Returns the DataHandler of the signed content. */
    DataHandler getDataHandler() throws AXSecurityException;

    /** Sets the content to sign from a DataHandler. */
    void setDataHandler(DataHandler dh) throws AXSecurityException;

    /** Returns the certificates sent with the signature. */
    Cert[] getCertificates() throws AXSecurityException;

    /** Verifies the signature with the signer's certificate sent with it, and returns that certificate. */
    Cert verify() throws AXSecurityException;

    /** Verifies the signature with the public key of a certificate. */
    void verify(Cert signerCert) throws AXSecurityException;

    /** Writes the signed content. */
    void output(OutputStream stream, String format) throws AXSecurityException, IOException;

    /** Returns the MIME type of the signed content. */
    String getContentType();

    /** Returns the content that was signed. */
    Object getContent() throws AXSecurityException;

    /** Returns the message digest that a signer signed; a null certificate means the verified signer's. */
    byte[] getMessageDigest(Cert signerCert) throws AXSecurityException;

    /** Returns the vendor's signed content. */
    Object getVendorSignedObject();
}

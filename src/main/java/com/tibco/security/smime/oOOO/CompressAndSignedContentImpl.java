/*
 * Builds an S/MIME entity whose content is first placed in an IAIK CompressedContent, which then
 * becomes the content of an IAIK SignedContent. The constructor creates both objects and sets the
 * compression algorithm. The setContent, setText and setDataHandler variants fill the compressed
 * part, and sign attaches that compressed part to the signed one and adds a signer. Content must
 * therefore be set before sign, because sign captures the compressed object and its content type
 * at call time. Output, verification and digest lookup are inherited from SignedContentImpl and
 * act on the signed object.
 */
package com.tibco.security.smime.oOOO;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertUtils;
import com.tibco.security.Identity;
import com.tibco.security.excp.KeyUsageMismatchException;
import com.tibco.security.smime.CompressAndSignedContent;

import iaik.asn1.structures.AlgorithmID;
import iaik.smime.CompressedContent;
import iaik.smime.SignedContent;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;

/**
 * Class that allows you to compress and then sign the contents of a <CODE>
 * BodyPart</CODE>
 * 
 * The contents may contain multiple signers.
 */
public class CompressAndSignedContentImpl extends
    SignedContentImpl implements CompressAndSignedContent {

    // content compressed object
    CompressedContent compressedContent = null;

    // signing mode
    int mode;

    // certificate chain array
    X509Certificate[] signingCerts;

    /**
     * Reads the whole input stream into memory when it is built, so the content can be read any
     * number of times after the caller's stream is used up. The source is read-only.
     */
    private class ContentDataSource implements DataSource {

        private final String name;

        private final String contentType;

        private final ByteArrayOutputStream buffer;

        /**
         * Reads 256-byte chunks until read returns -1. An empty stream gives zero-length content.
         * The input stream is not closed here.
         */
        ContentDataSource(InputStream input, String name, String mimetype) throws IOException {

            this.name = name;
            this.contentType = mimetype;

            this.buffer = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            int n;

            while ((n = input.read(buf)) != -1) {
                buffer.write(buf, 0, n);
            }
        }

        /**
         * Takes its type from the enclosing object's compressedContent at construction time, so it
         * needs that field to be non-null.
         */
        ContentDataSource(InputStream input) throws IOException {

            this(input, "unnamed", compressedContent.getContentType());
        }

        public String getContentType() {

            return contentType;
        }

        public InputStream getInputStream() throws IOException {

            // Each call returns a new stream over a copy of the buffer, so readers never share a
            // read position.
            return new ByteArrayInputStream(buffer.toByteArray());
        }

        public String getName() {

            return name;
        }

        public OutputStream getOutputStream() throws IOException {

            throw new IOException("Cannot write to this read-only resource");
        }
    }

    /**
     * The compression algorithm is set after signedContent is created, so a rejected algorithm
     * fails the constructor with the NoSuchAlgorithmException as its cause.
     */
    public CompressAndSignedContentImpl(AlgorithmID compressAlg, int signingMode)
        throws AXSecurityException {

        compressedContent = new CompressedContent();

        mode = signingMode;
        // signing mode 1 selects a clear-signed message
        signedContent = new SignedContent(mode == 1);

        try {
            compressedContent.setCompressionAlgorithm(compressAlg);
        } catch (NoSuchAlgorithmException e) {
            throw new AXSecurityException("Compression algorithm not supported: " + e.getMessage(), e);
        }
    }

    /**
     * The content is named "unnamed" and takes the content type of the compressed content.
     */
    public void setContent(InputStream input) throws AXSecurityException {
        setContent(input, "unnamed", compressedContent.getContentType());
    }

    /**
     * The stream is fully read before anything is changed, so an IOException leaves the compressed
     * content as it was.
     */
    public void setContent(InputStream input, String filename, String mimetype) throws AXSecurityException {

        DataSource dataSource = null;
        try {

            dataSource = new ContentDataSource(input, filename, mimetype);
        } catch (IOException e) {
            throw new AXSecurityException("IO Exception during the reading the input stream", e);
        }
        setDataHandler(new DataHandler(dataSource));
    }

    /**
     * Unlike the superclass, this replaces only the content of the existing compressed part; the
     * signed wrapper and compression algorithm stay.
     */
    public void setDataHandler(DataHandler dh) throws AXSecurityException {
        try {
            compressedContent.setDataHandler(dh);
        } catch (MessagingException ex) {
            throw new AXSecurityException("Data Handler has problem: " + ex.getMessage(), ex);
        }
    }

    public void setText(String text) throws AXSecurityException {
        try {
            compressedContent.setText(text);
        } catch (MessagingException ex) {
            throw new AXSecurityException("Data Handler has problem: " + ex.getMessage(), ex);
        }
    }

    /**
     * It signs the compressed content.
     */
    public void sign(Identity identity, String digestAlgorithm) throws AXSecurityException {
        // The compressed part is attached before the null checks, so even a call that then fails
        // has already set it as the signed content.
        signedContent.setContent(compressedContent, compressedContent.getContentType());
        if (identity == null || digestAlgorithm == null) {
            throw new AXSecurityException("Got an invalid input parameter, indentity or algorithm is null.");
        }
        try {
            if (identity.getSigningKey() == null) {
                throw new AXSecurityException("null signing key found");
            }

            // The signing chain is used in order, with element 0 taken as the signer's own
            // certificate; an empty chain fails at the key-usage check.
            Cert[] signingChain = identity.getSigningCertChain();

            // convert it into a format that smime can use
            signingCerts = new X509Certificate[signingChain.length];

            for (int i = 0; i < signingChain.length; i++) {
                signingCerts[i] = signingChain[i].getContents();
            }

            // enforce permitted certificate key usage -- check signing usage
            if (!CertUtils.canSign(signingCerts[0])) {
                throw new KeyUsageMismatchException();
            }

            PrivateKey signingKey = identity.getSigningKey().getPrivateKey();

            signedContent.setCertificates(signingCerts);

            // algorithmFor is called only after the certificates are set, so an unsupported digest
            // name fails after setCertificates has run.
            signedContent.addSigner(signingKey, signingCerts[0], algorithmFor(digestAlgorithm), null);
        } catch (Exception ex) {
            // Unlike the superclass, every exception here is wrapped in a new AXSecurityException,
            // including the AXSecurityException and KeyUsageMismatchException raised above.
            throw new AXSecurityException(ex);
        }
    }

    /**
     * Sets the body of this <CODE> BodyPart </CODE> to compressed, from an JavaMail object and MIME content-type.
     *
     * @param object
     *            the entity content,
     * @param mimeType
     *            the MIME type of the entity,
     *
     * @exception AXSecurityException
     */
    public void setContent(Object object, String mimeType) throws AXSecurityException {
        try {
            compressedContent.setContent(object, mimeType);
        } catch (MessagingException ex) {
            throw new AXSecurityException("Set content has problem: " + ex.getMessage(), ex);
        }
    }

    /**
     * Sets the body of this <CODE> BodyPart </CODE> to compressed, from a <CODE>javax.mail.Multipart</CODE>.
     *
     * @param multipart
     *            the Multipart of entity to be compressed,
     *
     * @exception AXSecurityException
     */
    public void setContent(Multipart multipart) throws AXSecurityException {
        try {
            compressedContent.setContent(multipart);
        } catch (MessagingException ex) {
            throw new AXSecurityException("Data Handler has problem: " + ex.getMessage(), ex);
        }
    }

    /**
     * Return the DataHandler for the signed content of this bodyPart.
     */
    public DataHandler getDataHandler() throws AXSecurityException {
        // The handler wraps the outer signed object, not the compressed part.
        return new DataHandler(getVendorSignedObject(), getContentType());
    }

    /**
     * A CompressedContent argument replaces the compressed part wholesale, and its own algorithm
     * applies instead of the one set in the constructor. A Multipart is placed inside the existing
     * compressed part. A null argument fails with NullPointerException at getClass.
     */
    public void setContent(Object vendorObject) throws AXSecurityException {

        if (vendorObject instanceof CompressedContent) {
            compressedContent = (CompressedContent) vendorObject;
        } else if (vendorObject instanceof Multipart) {
            setContent((Multipart) vendorObject);
        } else {
            throw new AXSecurityException("invalid object type: " + vendorObject.getClass().getName());
        }
    }

    /**
     * Reports the type of the signed wrapper, not of the compressed part inside it.
     */
    public String getContentType() {
        return signedContent.getContentType();
    }

    public Object getContent() throws AXSecurityException {
        try {
            return signedContent.getContent();
        } catch (Exception ex) {
            throw new AXSecurityException(ex);
        }
    }

    public Object getVendorSignedObject() {
        return signedContent;
    }

    /**
     * Gives callers the inner compressed layer, which getVendorSignedObject does not expose
     * directly.
     */
    public Object getVendorCompressedObject() {
        return compressedContent;
    }

}

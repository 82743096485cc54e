/*
 * Implements the S/MIME factory with the iaik library, building the signed, encrypted and
 * compressed content wrappers and the JavaMail parts used around them. A wrapper starts empty for
 * outgoing data or wraps a received vendor object; the isSigned, isEncrypted and isCompressed
 * tests tell which wrapper fits a received object. The decrypt helpers combine wrapping and
 * decryption in one call.
 */
package com.tibco.security.smime;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Identity;
import com.tibco.security.PK;
import com.tibco.security.smime.new_.SMIMESupport;
import com.tibco.security.smime.oOOO.CompressAndSignedContentImpl;
import com.tibco.security.smime.oOOO.EncryptedContentImpl;
import com.tibco.security.smime.oOOO.SignedContentImpl;

import iaik.asn1.structures.AlgorithmID;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

/** The S/MIME support of the iaik vendor, which {@link SMIMESupport#getInstance()} loads by name. */
public class SMIMESupport_iaik extends SMIMESupport {

    /** Creates the support; {@link SMIMESupport#getInstance()} does. */
    public SMIMESupport_iaik() {
    }

    /** Returns the class name of the JavaMail content handler of an S/MIME type, else null. */
    public String getContentHandler(String mimeType) {
        String type = mimeType.toLowerCase();
        // Lower-casing lets types such as Multipart/Signed match. startsWith still accepts
        // parameters after the subtype, and contains matches both application/pkcs7-mime and
        // application/x-pkcs7-mime; "text/plain" gives null. A null mimeType throws
        // NullPointerException.
        return type.startsWith("multipart/signed") || type.contains("pkcs7-mime") ? "iaik.smime.SMIMEContentHandler" : null;
    }

    /** Creates content to compress (AlgorithmID.zlib_compress) and sign; mode 1 signs clear, else opaque. */
    public CompressAndSignedContent createCompressAndSignedContent(AlgorithmID compressAlg, int mode) throws AXSecurityException {
        // The algorithm and signing mode go to the constructor, so the content to compress is set
        // afterwards through setContent or setText.
        return new CompressAndSignedContentImpl(compressAlg, mode);
    }

    /** Creates content to sign; mode 1 signs clear, else opaque. */
    public SignedContent createSignedContent(int mode) throws AXSecurityException {
        SignedContent content = new SignedContentImpl();
        // The signing mode is fixed before any content is set.
        content.init(mode);
        return content;
    }

    /** Wraps the vendor's signed content, such as a received message's content. */
    public SignedContent createSignedContent(Object vendorObject) throws AXSecurityException {
        SignedContent content = new SignedContentImpl();
        // Here the wrapper takes the received object through setContent(Object) instead of init,
        // which SignedContent reserves for the signing mode.
        content.setContent(vendorObject);
        return content;
    }

    /** Creates content to encrypt. */
    public EncryptedContent createEncryptedContent() {
        return new EncryptedContentImpl();
    }

    /** Wraps the vendor's encrypted content, such as a received message's content. */
    public EncryptedContent createEncryptedContent(Object vendorObject) throws AXSecurityException {
        EncryptedContent content = new EncryptedContentImpl();
        // init hands the received object to the wrapper, so decrypt can be called on the result
        // straight away.
        content.init(vendorObject);
        return content;
    }

    /** Creates content to compress. */
    public CompressedContent createCompressedContent() {
        // A fresh, empty iaik compressed object goes through the same wrapping path as a received
        // one.
        return createCompressedContent(new iaik.smime.CompressedContent());
    }

    /** Wraps the vendor's compressed content. */
    public CompressedContent createCompressedContent(Object vendorObject) {
        // CompressedContent has a single method, so the lambda is its getVendorCompressedObject
        // and returns the object exactly as given, including null.
        return () -> vendorObject;
    }

    /** Creates a multipart/mixed multipart. */
    public MimeMultipart createMultipart() {
        return new MimeMultipart();
    }

    /** Creates a multipart. */
    public MimeMultipart createMultipart(String subtype) {
        return new MimeMultipart(subtype);
    }

    /** Creates a body part. */
    public MimeBodyPart createBodyPart() {
        return new MimeBodyPart();
    }

    /** Creates a body part of headers and content. */
    public MimeBodyPart createBodyPart(InternetHeaders headers, byte[] content) throws MessagingException {
        return new MimeBodyPart(headers, content);
    }

    /** Tells whether a vendor object is signed content. */
    public boolean isSigned(Object vendorObject) {
        // instanceof is false for null, so null is never reported as signed, encrypted or
        // compressed.
        return vendorObject instanceof iaik.smime.SignedContent;
    }

    /** Tells whether a vendor object is encrypted content. */
    public boolean isEncrypted(Object vendorObject) {
        return vendorObject instanceof iaik.smime.EncryptedContent;
    }

    /** Tells whether a vendor object is compressed content. */
    public boolean isCompressed(Object vendorObject) {
        return vendorObject instanceof iaik.smime.CompressedContent;
    }

    /** Decrypts the vendor's encrypted content with an identity. */
    public Object decrypt(Object vendorObject, Identity identity) throws AXSecurityException {
        // Every call wraps the object anew, so no decryption state is kept between calls.
        return createEncryptedContent(vendorObject).decrypt(identity);
    }

    /** Decrypts the vendor's encrypted content with the private key of the first recipient. */
    public Object decrypt(Object vendorObject, PK pk) throws AXSecurityException {
        return createEncryptedContent(vendorObject).decrypt(pk);
    }

    /** Returns the PKCS #7 utilities. */
    public PKCS7Util getPKCS7Util() {
        // PKCS7Util declares no methods, so each call returns a new empty implementation.
        return new PKCS7Util() {
        };
    }
}

/*
 * Holds one process-wide vendor S/MIME factory, loaded by reflection from a class name built from
 * the configured vendor string. getInstance reads the vendor from TIBCOSecurity, runs ooOO.init if
 * it has not run yet, then calls init, which loads the vendor class only on the first successful
 * call and keeps it in the static instance field. Subclasses implement the abstract methods:
 * factories for signed, compressed-and-signed, encrypted and compressed content wrappers and for
 * MIME parts, plus type tests and decryption on raw vendor objects.
 */
package com.tibco.security.smime.new_;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Identity;
import com.tibco.security.PK;
import com.tibco.security.TIBCOSecurity;
import com.tibco.security.impl.ooOO;
import com.tibco.security.smime.CompressAndSignedContent;
import com.tibco.security.smime.CompressedContent;
import com.tibco.security.smime.EncryptedContent;
import com.tibco.security.smime.PKCS7Util;
import com.tibco.security.smime.SignedContent;

import iaik.asn1.structures.AlgorithmID;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common abstraction of both S/MIME v2 and v3.
 * SPI API subclassed for specific vendors.
 */
public abstract class SMIMESupport {
    
    // instance
    static SMIMESupport instance = null;
    
    // log activity to this
    private static final Logger logger = LoggerFactory.getLogger("com.tibco.security.smime");
    
    // find & instantiate vendor SPI
    public static void init(String vendor) throws AXSecurityException {
        // Once an instance exists, later calls return here without looking at vendor, so the first
        // vendor loaded stays in use for the whole process.
        if (instance != null) { /* already initialized */ return; }
        
        // sun doesn't require instantiation of vendor specific
        if (vendor.equalsIgnoreCase("sun")) { return; }

        if (vendor.equalsIgnoreCase("entrust61")) { // handled by the entrust6 support class
        	vendor = "entrust6";
        }
        
        // Only the "sun" and "entrust61" checks ignore case; the class name keeps the vendor's
        // case, so "Entrust6" looks for SMIMESupport_Entrust6, not SMIMESupport_entrust6. The
        // class needs an accessible no-argument constructor and must extend SMIMESupport.
        try {
            // instantiate based upon name of the vendor
            instance =
                (SMIMESupport)Class.forName("com.tibco.security.smime.SMIMESupport_" + vendor).newInstance();
        }
        catch (Exception e) {
            // Any failure here, including a class of the wrong type, leaves instance null and
            // reports only the cause's message, not the exception itself.
            throw new AXSecurityException("cannot initialize S/MIME vendor " + vendor + ": " + e.getMessage());
        }
    }
    
    /**
     * For vendor "sun", init sets nothing, so this returns null unless an instance was loaded
     * earlier; every failure is logged and rethrown wrapped.
     */
    public static SMIMESupport getInstance() throws AXSecurityException {
        try {
            String vendor = TIBCOSecurity.getVendor();
            
            // ooOO is initialized before the vendor class is loaded, so a vendor constructor runs
            // after that setup.
            if (!ooOO.isInitialized()) ooOO.init();
            init(vendor);
        }
        catch (Exception e) { logger.error(e.toString(), e); throw new AXSecurityException(e); }
        
        return instance;
    }

    public abstract String getContentHandler(String s);
    
    // SignedContent factory methods
    public abstract CompressAndSignedContent createCompressAndSignedContent(AlgorithmID c,int mode)
        throws AXSecurityException;

    public abstract SignedContent createSignedContent(int mode) throws AXSecurityException;

    public abstract SignedContent createSignedContent(Object vendorObject)
        throws AXSecurityException;

    
    // EncryptedContent factory methods
    public abstract EncryptedContent createEncryptedContent() throws AXSecurityException;

    public abstract EncryptedContent createEncryptedContent(Object vendorObject)
        throws AXSecurityException;

    
    // CompressedContent factory methods
    public abstract CompressedContent createCompressedContent() throws AXSecurityException;

    public abstract CompressedContent createCompressedContent(Object vendorObject) throws AXSecurityException;

    
    // MimeMultipart factory methods
    public abstract MimeMultipart createMultipart();

    public abstract MimeMultipart createMultipart(String subtype);

    
    // MimeBodyPart factory methods
    public abstract MimeBodyPart createBodyPart();

    public abstract MimeBodyPart createBodyPart(InternetHeaders headers, byte[] content) throws MessagingException;

    
    // static utility methods
    public abstract boolean isSigned(Object vendorObject);

    public abstract boolean isEncrypted(Object vendorObject);

    public abstract boolean isCompressed(Object vendorObject);

    public abstract Object decrypt(Object vendorObject, Identity identity) throws AXSecurityException;

    public abstract Object decrypt(Object vendorObject, PK pk) throws AXSecurityException;

    
    // other utility methods
    public abstract PKCS7Util getPKCS7Util() throws AXSecurityException;

}

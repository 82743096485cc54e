package com.tibco.security.smime;

import com.tibco.security.AXSecurityException;

import java.io.InputStream;

/** Content to compress and then sign. Get one from {@link com.tibco.security.smime.new_.SMIMESupport}. */
public interface CompressAndSignedContent extends SignedContent, CompressedContent {

    /** Sets the content to compress from a stream, named "unnamed", of the compressed content's type. */
    void setContent(InputStream input) throws AXSecurityException;

    /** Sets the content to compress from a stream. */
    void setContent(InputStream input, String filename, String mimetype) throws AXSecurityException;

    /** Sets a text as the content to compress. */
    void setText(String text) throws AXSecurityException;
}

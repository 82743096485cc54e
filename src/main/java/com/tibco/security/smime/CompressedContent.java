package com.tibco.security.smime;

/** Compressed content. Get one from {@link com.tibco.security.smime.new_.SMIMESupport}. */
public interface CompressedContent {

    /** Returns the vendor's compressed content. */
    Object getVendorCompressedObject();
}

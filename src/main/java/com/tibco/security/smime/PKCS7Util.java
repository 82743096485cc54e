package com.tibco.security.smime;

/**
 * PKCS #7 utilities of the S/MIME vendor. Get it from
 * {@link com.tibco.security.smime.new_.SMIMESupport#getPKCS7Util()}.
 */
public interface PKCS7Util {
}

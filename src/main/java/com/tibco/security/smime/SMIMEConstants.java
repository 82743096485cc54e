package com.tibco.security.smime;

/**
 * The codes of the content encryption algorithms of {@link EncryptedContent#encrypt(com.tibco.security.Cert, int)}.
 */
public interface SMIMEConstants {

    /** RC2 with a 40 bit key. */
    int RC2_40 = 1;

    /** RC2 with a 128 bit key. */
    int RC2_128 = 2;

    /** DES. */
    int DES = 11;

    /** Triple DES. */
    int TRIPLE_DES = 21;

    /** AES with a 128 bit key. */
    int AES_128 = 30;

    /** AES with a 192 bit key. */
    int AES_192 = 32;

    /** AES with a 256 bit key. */
    int AES_256 = 34;
}

/*
 * Packs a digest and salt into one string and back: Base64 over digest bytes followed by salt
 * bytes, or hex salt and hex digest joined by a colon. Splitting the Base64 form needs the digest
 * length, because nothing in the string marks where the salt begins.
 */
package com.tibco.security.impl.util;

import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

/**
 * Encodes salted hashes: SHA-1 ones as the Base64 of digest then salt, MD5 ones as salt and digest
 * in hex around a colon.
 */
public class HashCodeUtil {

    private HashCodeUtil() {
    }

    /**
     * Returns the Base64 of the digest followed by the salt.
     *
     * @param digest the digest
     * @param salt   the salt
     * @return the Base64 string
     */
    public static String concatenate64(byte[] digest, byte[] salt) {
        // copyOf makes an array sized for both parts with the digest at the front, and the salt is
        // copied into the tail; a 20-byte digest and 8-byte salt give 28 bytes, or 40 Base64
        // characters.
        byte[] all = Arrays.copyOf(digest, digest.length + salt.length);
        System.arraycopy(salt, 0, all, digest.length, salt.length);
        return Base64.getEncoder().encodeToString(all);
    }

    /**
     * Splits what {@link #concatenate64(byte[], byte[])} made into digest and salt.
     *
     * @param base64       the Base64 string
     * @param digestLength the length of the digest in bytes
     * @return {digest, salt}
     */
    public static byte[][] splitBase64String(String base64, int digestLength) {
        byte[] all = Base64.getDecoder().decode(base64);
        // Bytes before digestLength are the digest and the rest are the salt; a digestLength
        // larger than the decoded length makes copyOfRange throw IllegalArgumentException.
        return new byte[][] {Arrays.copyOf(all, digestLength), Arrays.copyOfRange(all, digestLength, all.length)};
    }

    /**
     * Returns the salt and the digest in hex, separated by a colon.
     *
     * @param salt   the salt
     * @param digest the digest
     * @return "salt:digest" in hex
     */
    public static String buildMD5String(byte[] salt, byte[] digest) {
        return toHex(salt) + ":" + toHex(digest);
    }

    /**
     * Decodes a hex string.
     *
     * @param hex the hex string
     * @return the bytes
     */
    public static byte[] fromHex(String hex) {
        // Odd-length input or a non-hex character makes parseHex throw IllegalArgumentException.
        return HexFormat.of().parseHex(hex);
    }

    /**
     * Encodes bytes in lower-case hex.
     *
     * @param bytes the bytes
     * @return the hex string
     */
    public static String toHex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }
}

/*
 * Tests the salted hash vendor for algorithms 11 and 12 and rejection of 13. They check that a
 * hash verifies only for its own text, that repeated hashing of one text gives different strings,
 * and, by recomputing digests with MessageDigest, how text and salt go into each algorithm's
 * output.
 */
package com.tibco.security.impl;

import static org.junit.Assert.*;

import com.tibco.security.AXSecurityException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Set;

import org.junit.Test;

public class HashVendorTest {

    @Test
    public void hashVerifiesForItsTextOnlyAndIsSalted() throws Exception {
        HashVendor vendor = HashVendor.getInstance();
        for (int algo : new int[] {11, 12}) {
            Set<String> hashes = new HashSet<>();
            // 500 distinct results for the same text show that each call draws a new salt.
            for (int i = 0; i < 500; i++) {
                String hash = vendor.generateHash("s3cret", algo, null);
                assertTrue(vendor.verifyHash("s3cret", hash, algo));
                // A text differing in its last character must fail against the same hash.
                assertFalse(vendor.verifyHash("s3cres", hash, algo));
                hashes.add(hash);
            }
            assertEquals(500, hashes.size());
        }
    }

    @Test
    public void unknownAlgorithmIsRefused() throws Exception {
        // Both generating and verifying refuse the unknown code with AXSecurityException.
        assertThrows(AXSecurityException.class, () -> HashVendor.getInstance().generateHash("a", 13, null));
        assertThrows(AXSecurityException.class, () -> HashVendor.getInstance().verifyHash("a", "a", 13));
    }

    @Test
    public void hashesAreComputedOverTextAndSalt() throws Exception {
        // The umlaut makes the text non-ASCII, so the recomputed digests check that the text is
        // hashed as UTF-8.
        byte[] text = "pässword".getBytes(StandardCharsets.UTF_8);
        byte[] all = Base64.getDecoder().decode(HashVendor.getInstance().generateHash("pässword", 11, null));
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(text);
        // A SHA-1 digest is 20 bytes, so the decoded bytes after the first 20 are the salt;
        // digesting the text and then the salt must reproduce the first 20 bytes.
        sha1.update(Arrays.copyOfRange(all, 20, all.length));
        assertArrayEquals(sha1.digest(), Arrays.copyOf(all, 20));

        String[] md5 = HashVendor.getInstance().generateHash("pässword", 12, null).split(":");
        byte[] salt = HexFormat.of().parseHex(md5[0]);
        // Each text byte is XORed with the salt byte at the same position modulo the salt length;
        // with a 4-byte salt, byte 5 uses salt byte 1. The MD5 of the result must equal the hex
        // after the colon.
        for (int i = 0; i < text.length; i++) text[i] ^= salt[i % salt.length];
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text)), md5[1]);
    }
}

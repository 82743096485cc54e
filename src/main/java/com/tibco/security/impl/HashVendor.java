/*
 * Produces and checks salted password hashes, chosen by an int code: 11 selects SHA-1 and 12
 * selects MD5. One shared instance is built lazily by initialize or getInstance and holds the
 * SecureRandom that drives salt generation. generateHash draws a 16-character salt, digests the
 * text with it and encodes digest and salt through HashCodeUtil. verifyHash recovers the salt from
 * the stored string, recomputes the digest the same way and compares. Both paths encode text as
 * UTF-8, so a hash verifies against the same text only under that encoding.
 */
package com.tibco.security.impl;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Hasher;
import com.tibco.security.TIBCOSecurity;
import com.tibco.security.impl.util.Debugger;
import com.tibco.security.impl.util.HashCodeUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates and verifies salted hashes of user passwords.
 */
public class HashVendor {
    protected static HashVendor instance = null;

    /**
     * All salt characters are ASCII, so this character count is also the salt's length in UTF-8
     * bytes.
     */
    private static final int RANDOM_STRING_LENGTH = 16;

    // What encoding to use
    private final static String ENCODING = "UTF-8";

    // Name to use for algorithm
    private final static String SHA1_ALGORITHM = "SHA-1";
    private final static String MD5_ALGORITHM = "MD5";

    private SecureRandom secureRandom = null;

    /**
     * Log output goes under the Hasher class name, not HashVendor.
     */
    static final Logger logger = LoggerFactory.getLogger(Hasher.class);

    // Do NOT instantiate this - use getInstance() instead.
    private HashVendor(SecureRandom sr) {
        super();
        secureRandom = sr;
    }

    /**
     * Check to see if Hash Vendor is initialized.
     *
     * @return true if Hash Vendor is already initialized; false otherwise.
     */
    public synchronized static boolean isInitialized() {
        return (instance != null);
    }

    /**
     * Initializes the Hash Vendor.
     *
     * @throws AXSecurityException Exception thrown if there is an internal error.
     */
    public static void initialize() throws AXSecurityException {
        // Returns at once when an instance already exists, so later calls keep the first instance
        // and its SecureRandom.
        if (instance != null) return;

        try {
            instance = new HashVendor(TIBCOSecurity.getSecureRandom());
        } catch (Exception exception) {
            // On failure instance stays null, so a later initialize or getInstance call tries
            // again.
            logger.error(null, exception);
            throw new AXSecurityException("Unable to initialize crypto vendor ", exception);
        }
    }

    /**
     * Returns the single Hash Vendor instance, initializing it if needed.
     *
     * @return the Hash Vendor instance.
     * @throws AXSecurityException Exception thrown if there is an internal error.
     */
    public static HashVendor getInstance() throws AXSecurityException {
        initialize();

        return instance;
    }

    /**
     * Generates a authentication code string of the text string passed in the input parameter, with a given secure random.
     *
     * @param text   The text string we intend to generate an authentication code for.
     * @param algo   The cryptography algorithm to use.
     * @param random The secure random number generator.
     * @return The authentication code.
     * @throws AXSecurityException Exception thrown if there is an internal error.
     */
    public String generateHash(String text, int algo, SecureRandom random) throws AXSecurityException {
        if (random == null) {
            // A null random falls back to the ooOO generator. Either way the choice is stored in
            // the shared instance's field and remains in effect for later salts, including calls
            // through the two-argument overload.
            secureRandom = ooOO.getInstance().getSecureRandom();
        } else secureRandom = random;

        return generateHash(text, algo);
    }

    /**
     * Generates a authentication code string of the text string passed in the input parameter, with a "UTF-8" encoding.
     *
     * @param text The text string we intend to generate an authentication code for.
     * @param algo The cryptography algorithm to use.
     * @return The authentication code.
     * @throws AXSecurityException Exception thrown if there is an internal error.
     */
    protected String generateHash(String text, int algo) throws AXSecurityException {
        byte[] message = null;
        byte[] digest = null;
        String result;

        if (text == null)
            throw new AXSecurityException("Unable to generate digest from a null input text");

        try {
            message = text.getBytes(ENCODING);
        } catch (Exception e) {
            throw new AXSecurityException("Cannot get correct encoding ", e);
        }
        // Each call draws a fresh salt, so hashing the same text twice gives different strings;
        // verification therefore has to read the salt back from the stored value.
        byte[] saltByte = generateSalt();

        try {
            switch (algo) {
                case 11: // SHA1 algorithm
                    digest = sha1(saltByte, message);

                    // The result encodes the 20-byte digest followed by the salt, the order
                    // verifySha1 relies on when it splits at 20.
                    return HashCodeUtil.concatenate64(digest, saltByte);
                case 12: // MD5 algorithm

                    digest = md5(saltByte, message);
                    // verifyMd5 expects the salt as hex before the first colon and rebuilds this
                    // string through the same helper to compare.
                    result = HashCodeUtil.buildMD5String(saltByte, digest);

                    return result;
                default:
                    // An unknown code such as 13 throws here, but the generic catch below wraps
                    // it, so the caller receives an AXSecurityException.
                    throw new NoSuchAlgorithmException("Algorithm #" + algo + " is not supported.");
            }
        } catch (AXSecurityException se) {
            // Rethrown unchanged so that errors from generateSalt or the digest helpers are not
            // wrapped a second time.
            throw se;
        } catch (Exception ex) {
            throw new AXSecurityException("Exception during hash generation.", ex); // This is an unexpected error.
        }
    }

    /**
     * Verifies that the digest is a message digest of the text string.
     *
     * @param text   The input text string.
     * @param digest The digest of the text string.
     * @param algo   The cryptography algorithm to use.
     * @return true if verified, false if not verified.
     * @throws AXSecurityException Exception thrown if there is an internal error.
     */
    public boolean verifyHash(String text, String digest, int algo) throws AXSecurityException {
        byte[] message = null;

        // if the text and digest are null, then by definition they should be verified successfully.
        if (text == null && digest == null) return true;

        // Exactly one null counts as a mismatch, not an error.
        if (text == null || digest == null) return false;

        try {
            message = text.getBytes(ENCODING);
        } catch (Exception e) {
            throw new AXSecurityException("Cannot get correct encoding " + e.getMessage());
        }

        try {
            switch (algo) {
                case 11: // SHA1 algorithm
                    return (verifySha1(message, digest));

                case 12: // MD5 algorithm
                    return (verifyMd5(message, digest));

                default:
                    throw new NoSuchAlgorithmException("Algorithm #" + algo + " is not supported.");
            }
        } catch (AXSecurityException se) {
            throw se;
        } catch (Exception ex) {
            throw new AXSecurityException("Exception during hash generation.", ex); // This is an unexpected error.
        }
    }

    /**
     * Maps each random byte to one of 64 characters by its low six bits: byte -1 (0xFF) & 63 = 63
     * gives ',', and byte 65 & 63 = 1 gives 'B'. The table has exactly 64 entries, so every index
     * from 0 to 63 is valid and each character is equally likely.
     */
    private String randomString(int length) {
        byte[] rand = new byte[length];
        char[] text = new char[length];
        char[] allowed = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789.,".toCharArray();

        // Goes through the overridable getter, so a subclass that supplies its own generator also
        // controls salts.
        SecureRandom sr = getSecureRandom();

        if (sr == null) sr = ooOO.getInstance().getSecureRandom();

        sr.nextBytes(rand);

        for (int i = 0; i < length; i++) text[i] = allowed[rand[i] & 63];

        return new String(text);
    }

    // Verify SHA1 hash
    //
    private boolean verifySha1(byte[] message, String digest64) throws AXSecurityException {
        // Splits the stored Base64 string at 20 bytes, the SHA-1 digest length: piece 0 is the
        // expected digest and piece 1 is the salt.
        byte[][] pieces = HashCodeUtil.splitBase64String(digest64, 20);

        byte[] digest = sha1(pieces[1], message); // pieces[1] is the Salt

        return computedEqual(pieces[0], digest);
    }

    // Verify MD5 hash
    //
    private boolean verifyMd5(byte[] message, String storedHashedText) throws AXSecurityException {

        int colonIndex;

        if (storedHashedText == null) {
            throw new AXSecurityException("Null digest found in the input param");
        }

        // Only the first colon separates salt from hash; for a stored value beginning "ab12:", the
        // salt hex is "ab12".
        colonIndex = storedHashedText.indexOf(':');

        if (colonIndex == -1) {
            throw new AXSecurityException("invalid hash markers in MD5 hashed value");
        }

        String saltHex;

        String storedHash = storedHashedText.substring(colonIndex + 1);

        saltHex = storedHashedText.substring(0, colonIndex);

        byte[] salt = HashCodeUtil.fromHex(saltHex);
        byte[] newDigest = md5(salt, message);
        Debugger.debugPrint(" String salt =" + saltHex + " String truehas =" + storedHash + " byte salt =" + HashCodeUtil.toHex(salt) + " new hash= " + HashCodeUtil.toHex(newDigest));

        String result = HashCodeUtil.buildMD5String(salt, newDigest);
        // The whole rebuilt string, salt part included, is compared with the stored value, so the
        // stored text must match exactly the format that buildMD5String produces.
        if (result.equals(storedHashedText)) {
            return true;
        }
        return false;
    }

    // Generate a random salt
    //
    protected byte[] generateSalt() throws AXSecurityException {

        byte[] byteArray = null;
        // Repeats until the encoded salt is non-empty; a 16-character ASCII string always encodes
        // to 16 bytes, so the first pass already ends the loop.
        do {

            String saltOriginal = randomString(RANDOM_STRING_LENGTH); // generate a random 16-character text salt

            try {
                byteArray = saltOriginal.getBytes(ENCODING); // convert string to byte
            } catch (Exception e) {
                throw new AXSecurityException("Cannot get correct encoding ", e);
            }
        } while (!(byteArray != null && byteArray.length > 0));

        return byteArray;
    }

    protected SecureRandom getSecureRandom() {
        return secureRandom;
    }

    protected byte[] sha1(byte[] salt, byte[] message) throws AXSecurityException {
        byte[] digest = null;
        MessageDigest hash = null;

        try {
            hash = MessageDigest.getInstance(SHA1_ALGORITHM);
        } catch (Exception e) {
            throw new AXSecurityException("Cannot get Message Digest for SHA-1", e);
        }
        hash.reset();

        try {
            hash.update(message); // hash the message first
        } catch (Exception e) {
            throw new AXSecurityException("Unable to get correct encoding ", e);
        }
        hash.update(salt); // then append the salt

        // The 20-byte result covers the message followed by the salt; the salt itself is not part
        // of it, and callers store it alongside.
        digest = hash.digest();

        return digest;
    }

    protected byte[] md5(byte[] salt, byte[] message) throws AXSecurityException {

        byte[] digest = null;
        int i;
        MessageDigest md;

        try {
            md = MessageDigest.getInstance(MD5_ALGORITHM);
        } catch (Exception e) {
            throw new AXSecurityException("Cannot get Message Digest for MD5", e);
        }

        // The XOR overwrites the caller's array; generateHash and verifyHash each pass a fresh
        // array from getBytes, so their text is not affected. With a 16-byte salt, message byte 17
        // is XORed with salt[1]. An empty salt leaves the message unchanged, giving a plain MD5.
        if (salt.length > 0) // Did we specify a salt?

            // XOR the message in place with the repeated salt
            for (i = 0; i < message.length; i++) {
                message[i] = (byte) (message[i] ^ salt[i % salt.length]);
            }

        // The salt enters only through the XOR and is not appended, so the digest stays 16 bytes
        // whatever the salt.
        digest = md.digest(message);

        return digest;
    }

    protected boolean computedEqual(byte[] hash1, byte[] digest) {

        // True only when both arrays have the same length and the same bytes.
        return (MessageDigest.isEqual(hash1, digest));
    }

}

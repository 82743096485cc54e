/*
 * Stand-in for the IAIK library's algorithm identifier (iaik.*, which no registry serves): an
 * object identifier with a name, which the S/MIME stand-in hands to BouncyCastle.
 */
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

/** An algorithm identifier. Two are equal when their object identifiers are. */
public class AlgorithmID {

    /** MD5 message digest. */
    public static final AlgorithmID md5 = new AlgorithmID(new ObjectID("1.2.840.113549.2.5"), "MD5");
    /** SHA-1 message digest. */
    public static final AlgorithmID sha1 = new AlgorithmID(new ObjectID("1.3.14.3.2.26"), "SHA1");
    /** SHA-256 message digest. */
    public static final AlgorithmID sha256 = new AlgorithmID(new ObjectID("2.16.840.1.101.3.4.2.1"), "SHA256");
    /** SHA-384 message digest. */
    public static final AlgorithmID sha384 = new AlgorithmID(new ObjectID("2.16.840.1.101.3.4.2.2"), "SHA384");
    /** SHA-512 message digest. */
    public static final AlgorithmID sha512 = new AlgorithmID(new ObjectID("2.16.840.1.101.3.4.2.3"), "SHA512");
    /** RSA (PKCS #1 v1.5) encryption. */
    public static final AlgorithmID rsaEncryption = new AlgorithmID(new ObjectID("1.2.840.113549.1.1.1"), "RSA");
    /** AES with a 128 bit key in CBC mode. */
    public static final AlgorithmID aes_128_CBC = new AlgorithmID(new ObjectID("2.16.840.1.101.3.4.1.2"), "AES128-CBC");
    /** AES with a 192 bit key in CBC mode. */
    public static final AlgorithmID aes_192_CBC = new AlgorithmID(new ObjectID("2.16.840.1.101.3.4.1.22"), "AES192-CBC");
    /** AES with a 256 bit key in CBC mode. */
    public static final AlgorithmID aes_256_CBC = new AlgorithmID(new ObjectID("2.16.840.1.101.3.4.1.42"), "AES256-CBC");
    /** DES in CBC mode. */
    public static final AlgorithmID des_CBC = new AlgorithmID(new ObjectID("1.3.14.3.2.7"), "DES-CBC");
    /** Triple DES (EDE) in CBC mode. */
    public static final AlgorithmID des_EDE3_CBC = new AlgorithmID(new ObjectID("1.2.840.113549.3.7"), "DES-EDE3-CBC");
    /** RC2 in CBC mode. */
    public static final AlgorithmID rc2_CBC = new AlgorithmID(new ObjectID("1.2.840.113549.3.2"), "RC2-CBC");
    /** ZLIB compression (RFC 3274). */
    public static final AlgorithmID zlib_compress = new AlgorithmID(new ObjectID("1.2.840.113549.1.9.16.3.8"), "ZLIB");

    /**
     * No parameters are held, unlike IAIK's AlgorithmID, which carries the AlgorithmIdentifier
     * parameters, so equality here rests on the object identifier alone.
     */
    private final ObjectID algorithm;

    private final String name;

    /** Creates an algorithm identifier. */
    public AlgorithmID(ObjectID algorithm, String name) {
        this.algorithm = algorithm;
        this.name = name;
    }

    /** Returns the object identifier of the algorithm. */
    public ObjectID getAlgorithm() {
        return algorithm;
    }

    public boolean equals(Object other) {
        return other instanceof AlgorithmID && algorithm.equals(((AlgorithmID) other).algorithm);
    }

    public int hashCode() {
        return algorithm.hashCode();
    }

    public String toString() {
        return name;
    }
}

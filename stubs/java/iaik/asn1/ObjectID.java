/*
 * Stand-in for the IAIK library's ASN.1 object identifier (iaik.*, which no registry serves),
 * holding the dotted identifier that BouncyCastle works with.
 */
package iaik.asn1;

/** An ASN.1 object identifier. */
public class ObjectID {

    /** The messageDigest attribute of a CMS signer (PKCS #9). */
    public static final ObjectID messageDigest = new ObjectID("1.2.840.113549.1.9.4");

    private final String id;

    /** Creates an object identifier. */
    public ObjectID(String id) {
        this.id = id;
    }

    /** Returns the identifier in dotted form. */
    public String getID() {
        return id;
    }

    public boolean equals(Object other) {
        return other instanceof ObjectID && id.equals(((ObjectID) other).id);
    }

    public int hashCode() {
        return id.hashCode();
    }
}

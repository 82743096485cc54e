/*
 * Stand-in for the IAIK library's DER coder (iaik.*, which no registry serves): decodes and
 * encodes with BouncyCastle's ASN.1 classes.
 */
package iaik.asn1;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

/** Decodes and encodes DER. */
public final class DerCoder {

    private DerCoder() {
    }

    /** Decodes a DER encoding. */
    public static ASN1Object decode(byte[] der) throws IOException {
        ASN1Primitive value = ASN1Primitive.fromByteArray(der);
        // Only OCTET STRING gets its own class here; other values stay plain ASN1Object, unlike
        // IAIK's typed decoder results.
        return value instanceof ASN1OctetString ? new OCTET_STRING((ASN1OctetString) value) : new ASN1Object(value);
    }

    /** Encodes a value in DER. */
    public static byte[] encode(ASN1Object object) {
        try {
            return object.value.getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

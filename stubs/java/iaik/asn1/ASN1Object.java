/*
 * Stand-in for the IAIK library's ASN.1 value (iaik.*, which no registry serves): a decoded value
 * held as BouncyCastle's ASN.1 primitive. Made by DerCoder.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

/** A decoded ASN.1 value. */
public class ASN1Object {

    final ASN1Primitive value;

    ASN1Object(ASN1Primitive value) {
        this.value = value;
    }
}

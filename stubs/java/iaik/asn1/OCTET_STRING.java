/*
 * Stand-in for the IAIK library's ASN.1 OCTET STRING (iaik.*, which no registry serves), over
 * BouncyCastle's. Made by DerCoder.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1OctetString;

/** An ASN.1 OCTET STRING. */
public class OCTET_STRING extends ASN1Object {

    OCTET_STRING(ASN1OctetString value) {
        super(value);
    }

    /** Returns the octets. */
    public Object getValue() {
        return ((ASN1OctetString) value).getOctets();
    }
}

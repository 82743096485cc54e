/*
 * Stand-in for the IAIK library's PKCS #1 DigestInfo (iaik.*, which no registry serves), read by
 * BouncyCastle.
 */
package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;

/** A digest with its digest algorithm, as an RSA signature holds it. */
public class DigestInfo {

    private final org.bouncycastle.asn1.x509.DigestInfo info;

    /** Reads a DigestInfo. */
    public DigestInfo(ASN1Object object) {
        info = org.bouncycastle.asn1.x509.DigestInfo.getInstance(DerCoder.encode(object));
    }

    /** Returns the digest. */
    public byte[] getDigest() {
        return info.getDigest();
    }
}

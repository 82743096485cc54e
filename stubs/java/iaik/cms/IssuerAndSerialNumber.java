/*
 * Stand-in for the IAIK library's CMS IssuerAndSerialNumber (iaik.*, which no registry serves): the
 * issuer name (as BouncyCastle's X500Name) and serial number that name a certificate in CMS.
 */
package iaik.cms;

import iaik.x509.X509Certificate;

import java.math.BigInteger;

import org.bouncycastle.asn1.x500.X500Name;

/** The issuer and serial number of a certificate. Two are equal when both parts are. */
public class IssuerAndSerialNumber {

    private final X500Name issuer;

    private final BigInteger serialNumber;

    /** Creates the issuer and serial number of a certificate. */
    public IssuerAndSerialNumber(X509Certificate certificate) {
        this(X500Name.getInstance(certificate.getIssuerX500Principal().getEncoded()), certificate.getSerialNumber());
    }

    IssuerAndSerialNumber(X500Name issuer, BigInteger serialNumber) {
        this.issuer = issuer;
        this.serialNumber = serialNumber;
    }

    public boolean equals(Object other) {
        return other instanceof IssuerAndSerialNumber && issuer.equals(((IssuerAndSerialNumber) other).issuer)
                && serialNumber.equals(((IssuerAndSerialNumber) other).serialNumber);
    }

    public int hashCode() {
        return serialNumber.hashCode();
    }
}

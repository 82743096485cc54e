/*
 * Stand-in for the IAIK library's CMS SignerInfo (iaik.*, which no registry serves): a signer of
 * signed data, read by BouncyCastle.
 */
package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cms.SignerInformation;

/** A signer of signed data. */
public class SignerInfo {

    private final SignerInformation information;

    /** Creates the signer info of a signer. */
    public SignerInfo(SignerInformation information) {
        this.information = information;
    }

    /** Returns the issuer and serial number of the signer's certificate. */
    public IssuerAndSerialNumber getSignerIdentifier() {
        return new IssuerAndSerialNumber(information.getSID().getIssuer(), information.getSID().getSerialNumber());
    }

    /** Returns a signed attribute. */
    public Attribute getSignedAttribute(ObjectID type) {
        AttributeTable table = information.getSignedAttributes();
        org.bouncycastle.asn1.cms.Attribute attribute = table == null ? null : table.get(new ASN1ObjectIdentifier(type.getID()));
        if (attribute == null) return null;
        ASN1Encodable[] encodables = attribute.getAttributeValues();
        ASN1Object[] values = new ASN1Object[encodables.length];
        try {
            for (int i = 0; i < values.length; i++) values[i] = DerCoder.decode(encodables[i].toASN1Primitive().getEncoded());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Attribute(values);
    }

    /** Returns the signature value. */
    public byte[] getSignatureValue() {
        return information.getSignature();
    }

    /** Returns the signature algorithm, such as rsaEncryption. */
    public AlgorithmID getSignatureAlgorithm() {
        // The dotted identifier doubles as the name, so toString prints digits where IAIK gives an
        // algorithm name.
        return new AlgorithmID(new ObjectID(information.getEncryptionAlgOID()), information.getEncryptionAlgOID());
    }
}

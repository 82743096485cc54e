/*
 * Stand-in for the IAIK library's attribute (iaik.*, which no registry serves): the values of an
 * attribute, as the signer information of the CMS stand-in hands them out.
 */
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;

/** An attribute. */
public class Attribute {

    /**
     * Keeps no attribute type, which IAIK's Attribute carries.
     */
    private final ASN1Object[] values;

    /** Creates an attribute. */
    public Attribute(ASN1Object[] values) {
        this.values = values;
    }

    /** Returns the values. */
    public ASN1Object[] getValue() {
        return values;
    }
}

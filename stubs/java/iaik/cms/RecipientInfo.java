/*
 * Stand-in for the IAIK library's CMS RecipientInfo (iaik.*, which no registry serves): the key
 * transport recipient of enveloped data, read by BouncyCastle.
 */
package iaik.cms;

import org.bouncycastle.cms.KeyTransRecipientId;
import org.bouncycastle.cms.RecipientInformation;

/** A recipient of enveloped data. */
public class RecipientInfo {

    private final IssuerAndSerialNumber recipient;

    /** Creates the recipient info of a key transport recipient. */
    public RecipientInfo(RecipientInformation information) {
        // Any recipient kind but key transport throws ClassCastException here; IAIK's
        // RecipientInfo covers every kind.
        KeyTransRecipientId id = (KeyTransRecipientId) information.getRID();
        recipient = new IssuerAndSerialNumber(id.getIssuer(), id.getSerialNumber());
    }

    /** Tells whether this recipient info is for the certificate of the given issuer and serial number. */
    public boolean isRecipientInfoFor(IssuerAndSerialNumber issuerAndSerialNumber) {
        return recipient.equals(issuerAndSerialNumber);
    }
}

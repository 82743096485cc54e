/*
 * Stand-in for the IAIK S/MIME library's encrypted content (iaik.*, which no registry serves):
 * encrypts with BouncyCastle's CMSEnvelopedDataGenerator (JceKeyTransRecipientInfoGenerator,
 * JceCMSContentEncryptorBuilder) and decrypts with its CMSEnvelopedData; the entity is made with
 * JavaMail. SMIMEContentHandler reads application/pkcs7-mime enveloped data back into this class.
 */
package iaik.smime;

import iaik.asn1.structures.AlgorithmID;
import iaik.cms.RecipientInfo;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.Multipart;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;

/** Encrypted (enveloped) content. It is encrypted once, when first needed. */
public class EncryptedContent {

    private final List<X509Certificate> recipients = new ArrayList<>();

    private AlgorithmID algorithm;

    private int keyLength;

    // the content to encrypt: a Multipart or an object of the MIME type
    private Object content;

    private String type;

    // the enveloped data, made or received, and the entity it holds once decrypted
    private CMSEnvelopedData enveloped;

    private byte[] decrypted;

    /** Creates content to encrypt. */
    public EncryptedContent() {
    }

    // reads enveloped data
    EncryptedContent(CMSEnvelopedData enveloped) {
        this.enveloped = enveloped;
    }

    /** Does nothing: the content type always gives smime-type=enveloped-data. */
    public void setSMimeType() {
    }

    /** Adds a recipient; the key is encrypted with the certificate's key algorithm, keyEncryption is not used. */
    public void addRecipient(X509Certificate recipient, AlgorithmID keyEncryption) {
        // IAIK encrypts the content key with the given algorithm; here BouncyCastle picks it from
        // the certificate's public key.
        recipients.add(recipient);
    }

    /** Sets the content encryption algorithm and its key length in bits, 0 for the algorithm's own. */
    public void setEncryptionAlgorithm(AlgorithmID algorithm, int keyLength) {
        this.algorithm = algorithm;
        this.keyLength = keyLength;
    }

    /** Sets the content to encrypt. */
    public void setContent(Object content, String type) {
        this.content = content;
        this.type = type;
    }

    /** Sets a multipart as the content to encrypt. */
    public void setContent(Multipart multipart) {
        content = multipart;
    }

    /** Returns the MIME type of encrypted content. */
    public String getContentType() {
        return "application/pkcs7-mime; smime-type=enveloped-data; name=\"smime.p7m\"";
    }

    /** Returns the recipients, in the order that decryptSymmetricKey counts them. */
    public RecipientInfo[] getRecipientInfos() {
        try {
            return enveloped().getRecipientInfos().getRecipients().stream().map(RecipientInfo::new).toArray(RecipientInfo[]::new);
        } catch (MessagingException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts the content with the key of the recipient at the index among getRecipientInfos(). */
    public void decryptSymmetricKey(PrivateKey key, int index) throws CMSException, MessagingException, IOException {
        RecipientInformation recipient = new ArrayList<>(enveloped().getRecipientInfos().getRecipients()).get(index);
        decrypted = recipient.getContent(new JceKeyTransEnvelopedRecipient(key));
    }

    /** Returns the content of the decrypted entity, such as the String of a text/plain entity. */
    public Object getContent() throws MessagingException, IOException {
        return new Entity(decrypted).getContent();
    }

    /** Writes the CMS encoding of the enveloped data. */
    public void writeTo(OutputStream os) throws MessagingException, IOException {
        os.write(enveloped().getEncoded());
    }

    // the enveloped data, made from the content the first time
    private CMSEnvelopedData enveloped() throws MessagingException, IOException {
        if (enveloped != null) return enveloped;
        try {
            CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
            for (X509Certificate recipient : recipients) {
                generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(recipient));
            }
            ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(algorithm.getAlgorithm().getID());
            enveloped = generator.generate(new CMSProcessableByteArray(new Entity(content, type, null).canonical()),
                    (keyLength == 0 ? new JceCMSContentEncryptorBuilder(oid) : new JceCMSContentEncryptorBuilder(oid, keyLength)).build());
            return enveloped;
        } catch (CertificateEncodingException | CMSException e) {
            throw new MessagingException("cannot encrypt the content: " + e.getMessage(), e);
        }
    }
}

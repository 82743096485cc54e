/*
 * Stand-in for the IAIK S/MIME library's signed content (iaik.*, which no registry serves): signs
 * with BouncyCastle's CMSSignedDataGenerator and verifies with its CMSSignedData, and makes the
 * MIME around it with JavaMail: a clear-signed multipart/signed message or an opaque
 * application/pkcs7-mime one. SMIMEContentHandler reads such messages back into this class.
 */
package iaik.smime;

import iaik.asn1.structures.AlgorithmID;
import iaik.cms.SignerInfo;
import iaik.x509.X509Certificate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.OperatorCreationException;

/**
 * Signed content: a MIME entity with its signature, clear-signed or opaque. The signature is made
 * once, when first needed, so that every writing gives the same bytes.
 */
public class SignedContent extends MimeMultipart {

    private static final String OPAQUE = "application/pkcs7-mime; smime-type=signed-data; name=\"smime.p7m\"";

    private final boolean clear;

    private final CMSSignedDataGenerator generator = new CMSSignedDataGenerator();

    private X509Certificate[] certificates = new X509Certificate[0];

    private String micalg = "";

    // the content to sign: a DataHandler, a Multipart, or an object of the MIME type
    private Object content;

    private String type;

    private String encoding;

    // the signed entity and its signature, made or received
    private byte[] data;

    private CMSSignedData signed;

    /** Creates content to sign: clear-signed multipart/signed when clear is true, else opaque application/pkcs7-mime. */
    public SignedContent(boolean clear) {
        super("signed");
        this.clear = clear;
        contentType = clear ? contentType.replace("\r\n\t", "") + "; protocol=\"application/pkcs7-signature\"" : OPAQUE;
    }

    // reads a clear-signed multipart/signed message
    SignedContent(DataSource source) throws MessagingException, IOException, CMSException {
        super(source);
        clear = true;
        ByteArrayOutputStream entity = new ByteArrayOutputStream();
        getBodyPart(0).writeTo(entity);
        data = entity.toByteArray();
        signed = new CMSSignedData(new CMSProcessableByteArray(data), getBodyPart(1).getInputStream());
    }

    // reads an opaque signed message
    SignedContent(CMSSignedData signed) {
        this(false);
        this.signed = signed;
        data = (byte[]) signed.getSignedContent().getContent();
    }

    /** Sets the content to sign. */
    public void setContent(Object content, String type) {
        this.content = content;
        this.type = type;
    }

    /** Sets a multipart as the content to sign. */
    public void setContent(Multipart multipart) {
        content = multipart;
    }

    /** Sets the content to sign from a DataHandler. */
    public void setDataHandler(DataHandler handler) {
        content = handler;
    }

    /** Sets the Content-Transfer-Encoding of the content to sign. */
    public void setContentContentTransferEncoding(String encoding) {
        this.encoding = encoding;
    }

    /** Sets the certificates to send with the signature. */
    public void setCertificates(X509Certificate[] certificates) {
        this.certificates = certificates;
    }

    /** Adds a signer; the signature algorithm is that of the key (ECDSA for an EC key), signatureAlgorithm is not used. */
    public void addSigner(PrivateKey key, X509Certificate certificate, AlgorithmID digestAlgorithm,
            AlgorithmID signatureAlgorithm) throws OperatorCreationException, CertificateEncodingException {
        String digest = new DefaultAlgorithmNameFinder()
                .getAlgorithmName(new ASN1ObjectIdentifier(digestAlgorithm.getAlgorithm().getID()));
        String keyAlgorithm = key.getAlgorithm().equals("EC") ? "ECDSA" : key.getAlgorithm();
        generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder()
                .build(digest + "with" + keyAlgorithm, key, certificate));
        if (clear) micalg = "; micalg=" + digest.toLowerCase().replace("sha", "sha-");
    }

    /** Returns the MIME type: multipart/signed (with micalg) for clear-signed content, else application/pkcs7-mime. */
    public String getContentType() {
        return contentType + micalg;
    }

    /** Does nothing: the signed entity is written as it was signed. */
    protected void updateHeaders() {
    }

    /**
     * Writes the signed content: the two parts of multipart/signed, or the CMS encoding of the signed
     * data.
     */
    public void writeTo(OutputStream os) throws IOException, MessagingException {
        byte[] encoded;
        try {
            encoded = signed().getEncoded();
        } catch (SignatureException e) {
            throw new MessagingException(e.getMessage(), e);
        }
        if (!clear) {
            os.write(encoded);
            return;
        }
        String boundary = "--" + new ContentType(contentType).getParameter("boundary");
        os.write((boundary + "\r\n").getBytes(StandardCharsets.US_ASCII));
        os.write(data);
        os.write(("\r\n" + boundary + "\r\nContent-Type: application/pkcs7-signature; name=smime.p7s\r\n"
                + "Content-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=smime.p7s\r\n\r\n"
                + Base64.getMimeEncoder().encodeToString(encoded) + "\r\n" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
    }

    /** Returns the content of the signed entity, such as the String of a text/plain entity. */
    public Object getContent() throws SignatureException, MessagingException, IOException {
        signed();
        return new Entity(data).getContent();
    }

    /** Returns the certificates sent with the signature. */
    public Certificate[] getCertificates() {
        try {
            Collection<X509CertificateHolder> holders = signed().getCertificates().getMatches(null);
            Certificate[] result = new Certificate[holders.size()];
            int i = 0;
            for (X509CertificateHolder holder : holders) result[i++] = new JcaX509CertificateConverter().getCertificate(holder);
            return result;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns the signers. */
    public SignerInfo[] getSignerInfos() throws GeneralSecurityException {
        return signed().getSignerInfos().getSigners().stream().map(SignerInfo::new).toArray(SignerInfo[]::new);
    }

    /** Verifies the signature of the first signer with the certificate sent with it, and returns that certificate. */
    @SuppressWarnings("unchecked")
    public X509Certificate verify() throws GeneralSecurityException {
        Collection<X509CertificateHolder> holders = signed().getCertificates().getMatches(signer().getSID());
        X509Certificate certificate = new X509Certificate(
                new JcaX509CertificateConverter().getCertificate(holders.iterator().next()).getEncoded());
        verify(certificate.getPublicKey());
        return certificate;
    }

    /** Verifies the signature of the first signer with a public key. */
    public void verify(PublicKey key) throws SignatureException {
        try {
            if (!signer().verify(new JcaSimpleSignerInfoVerifierBuilder().build(key))) {
                throw new SignatureException("the signature does not verify");
            }
        } catch (OperatorCreationException | CMSException e) {
            throw new SignatureException(e.getMessage(), e);
        }
    }

    private SignerInformation signer() throws SignatureException {
        return signed().getSignerInfos().getSigners().iterator().next();
    }

    // the signed data, made from the content the first time
    private CMSSignedData signed() throws SignatureException {
        try {
            if (signed == null) {
                data = new Entity(content, type, encoding).canonical();
                generator.addCertificates(new JcaCertStore(Arrays.asList(certificates)));
                signed = generator.generate(new CMSProcessableByteArray(data), !clear);
            }
            return signed;
        } catch (MessagingException | IOException | CertificateEncodingException | CMSException e) {
            throw new SignatureException("cannot sign the content: " + e.getMessage(), e);
        }
    }
}

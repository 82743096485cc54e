/*
 * Round-trips S/MIME content made by SMIMESupport through a serialized JavaMail message and checks
 * each result twice. First, the openssl cms command reads the written bytes. Then the bytes are
 * parsed back and the parsed content is handed to SMIMESupport again. The SMIMESupport instance
 * and four self-signed identities are built once in setUp and shared by every test, so no test may
 * change them. The tests cover signing with RSA and EC keys, encryption for several recipients and
 * for one, and compressed-and-signed content written both as a mail and as raw DER; the openssl
 * helper needs an openssl executable on the PATH.
 */
package com.tibco.security.smime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.tibco.security.AXSecurityException;
import com.tibco.security.CSR;
import com.tibco.security.Cert;
import com.tibco.security.CertFactory;
import com.tibco.security.DN;
import com.tibco.security.Identity;
import com.tibco.security.excp.KeyUsageMismatchException;
import com.tibco.security.smime.new_.SMIMESupport;

import iaik.asn1.structures.AlgorithmID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

public class SMIMESupportTest {

    private static final String TEXT = "Hello, S/MIME";
    private static final Session SESSION = Session.getInstance(new Properties());
    /**
     * The validity window opens a minute in the past and closes an hour ahead, so certificates
     * made at class load are already valid when the tests run, even with slight clock skew, and
     * stay valid for the whole run.
     */
    private static final Date FROM = new Date(System.currentTimeMillis() - 60000);
    private static final Date TO = new Date(System.currentTimeMillis() + 3600000);

    private static SMIMESupport support;
    /**
     * Built once in setUp and shared by all tests: alice, bob and carol sign with SHA256withRSA
     * and dave with SHA256withECDSA, so both key types are exercised.
     */
    private static Identity alice, bob, carol, dave;

    @BeforeClass
    public static void setUp() throws Exception {
        support = SMIMESupport.getInstance();
        alice = identity("alice");
        bob = identity("bob");
        carol = identity("carol");
        dave = identity("dave", "SHA256withECDSA");
    }

    private static Identity identity(String name) throws Exception {
        return identity(name, "SHA256withRSA");
    }

    /**
     * Makes a self-signed certificate for CN=name and wraps the CSR's private key with that single
     * certificate. The serial is the name's hash code, which together with the issuer CN=name
     * gives each identity its own issuer-and-serial pair for signer and recipient matching.
     */
    private static Identity identity(String name, String signingAlgo) throws Exception {
        CSR csr = CSR.getInstance();
        Cert cert = csr.generateSelfSignedCert("pw".toCharArray(), 3, signingAlgo, new DN("CN=" + name), FROM, TO,
                BigInteger.valueOf(name.hashCode()));
        return new Identity(csr.getPrivateKey(), new Cert[] {cert});
    }

    /**
     * Takes the end certificate; the chains of these identities hold only their one self-signed
     * certificate.
     */
    private static Cert cert(Identity identity) {
        return identity.getSigningCertChain()[0];
    }

    /**
     * Serializes the content as a complete MIME message; saveChanges sets the Content-Type and
     * other headers from the data handler before writeTo. The bytes are what openssl reads and
     * what read parses back.
     */
    private static byte[] mail(DataHandler content) throws Exception {
        MimeMessage message = new MimeMessage(SESSION);
        message.setDataHandler(content);
        message.saveChanges();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        return out.toByteArray();
    }

    /**
     * Parses the bytes as a fresh message and returns its content object, which is what
     * SMIMESupport's is... and create... methods are given in the tests.
     */
    private static Object read(byte[] mail) throws Exception {
        return new MimeMessage(SESSION, new ByteArrayInputStream(mail)).getContent();
    }

    // runs openssl with the mail on its standard input, returns what it prints
    private static String openssl(byte[] mail, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("openssl", "cms"));
        command.addAll(Arrays.asList(args));
        // stderr is merged into stdout so that openssl's errors end up in the returned text, which
        // every assertion shows as its message on failure.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Closing the stream in try-with-resources gives openssl end of input; without it the cms
        // command would keep waiting and readAllBytes would never return.
        try (OutputStream in = process.getOutputStream()) {
            in.write(mail);
        }
        // The exit status is not checked; callers judge success by searching the output for
        // openssl's messages or for the text.
        return new String(process.getInputStream().readAllBytes());
    }

    @Test
    public void signedContentVerifiesAfterReadingBack() throws Exception {
        // Both an RSA signer and an EC signer are tried in modes 1 and 0 of createSignedContent,
        // four round trips in all.
        for (Identity signer : new Identity[] {alice, dave}) for (int mode : new int[] {1, 0}) {
            SignedContent signing = support.createSignedContent(mode);
            signing.setContent(TEXT, "text/plain");
            signing.sign(signer, "SHA256");
            byte[] mail = mail(signing.getDataHandler());
            // -noverify skips the certificate chain check, which a self-signed certificate would
            // fail, but the signature is still checked. The output must also contain the text,
            // showing the signed content came through intact.
            String checked = openssl(mail, "-verify", "-noverify");
            assertTrue(checked, checked.contains("Verification successful") && checked.contains(TEXT));

            Object received = read(mail);
            assertTrue(support.isSigned(received) && !support.isEncrypted(received));
            SignedContent signed = support.createSignedContent(received);
            // verify() with no argument checks the signature against the certificate carried in
            // the message and returns it, which must be the signer's own.
            Cert verified = signed.verify();
            assertEquals(cert(signer).getCertificate(), verified.getCertificate());
            signed.verify(cert(signer));
            // One certificate is expected, as the signer's chain holds only its self-signed
            // certificate.
            assertEquals(1, signed.getCertificates().length);
            // 32 bytes is the length of a SHA-256 digest, matching the "SHA256" passed to sign.
            assertEquals(32, signed.getMessageDigest(verified).length);
            // With a single signer, asking with null must give the same digest as asking for the
            // verified certificate.
            assertArrayEquals(signed.getMessageDigest(verified), signed.getMessageDigest(null));
            assertEquals(TEXT, signed.getContent());
            // bob's certificate did not make the signature, so verifying against it must fail.
            assertThrows(AXSecurityException.class, () -> signed.verify(cert(bob)));
        }
    }

    @Test
    public void refusesWhatItCannotDo() throws Exception {
        // The certificate made here is dropped. The call is there for the key pair the CSR holds
        // afterwards, which the hand-built certificate below reuses.
        CSR csr = CSR.getInstance();
        csr.generateSelfSignedCert("pw".toCharArray(), 3, "SHA256withRSA", new DN("CN=enc"), FROM, TO, BigInteger.ONE);
        X500Name name = new X500Name("CN=enc");
        // BouncyCastle builds a certificate for that key whose critical key usage allows key
        // encipherment only. A signature with it breaks the key usage, so sign must refuse with
        // KeyUsageMismatchException.
        Cert encryptOnly = CertFactory.createCert(new JcaX509CertificateConverter().getCertificate(
                new JcaX509v3CertificateBuilder(name, BigInteger.TEN, FROM, TO, name, csr.getPublicKey())
                        .addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyEncipherment))
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(csr.getPrivateKey().getPrivateKey()))));
        SignedContent signing = support.createSignedContent(1);
        signing.setContent(TEXT, "text/plain");
        assertThrows(KeyUsageMismatchException.class,
                () -> signing.sign(new Identity(csr.getPrivateKey(), new Cert[] {encryptOnly}), "SHA256"));
        // An unsupported digest name is refused, and the exception message must name it.
        AXSecurityException digest = assertThrows(AXSecurityException.class, () -> signing.sign(alice, "SHA3"));
        assertTrue(digest.getMessage().contains("SHA3"));

        EncryptedContent encrypting = support.createEncryptedContent();
        encrypting.setContent(TEXT, "text/plain");
        // 99 is expected to be refused as an encryption algorithm value.
        assertThrows(AXSecurityException.class, () -> encrypting.encrypt(cert(alice), 99));
        // SHA-1 is a digest, not a compression algorithm, so creating compressed content with it
        // must fail.
        assertThrows(AXSecurityException.class, () -> support.createCompressAndSignedContent(AlgorithmID.sha1, 1));
    }

    @Test
    public void encryptedContentDecryptsForItsRecipientsOnly() throws Exception {
        EncryptedContent encrypting = support.createEncryptedContent();
        encrypting.setContent(TEXT, "text/plain");
        // Two recipients, so the enveloped data holds an entry for each of alice and bob, and
        // either key must open it.
        encrypting.encrypt(new Cert[] {cert(alice), cert(bob)}, SMIMEConstants.AES_256);
        byte[] mail = mail(encrypting.getDataHandler());
        // openssl needs alice's private key in a file; getEncoded gives its encoded form, read
        // with -keyform DER and deleted right after the decryption.
        Path key = Files.createTempFile("alice", ".der");
        Files.write(key, alice.getEncryptionKey().getPrivateKey().getEncoded());
        String decrypted = openssl(mail, "-decrypt", "-inkey", key.toString(), "-keyform", "DER");
        Files.delete(key);
        assertTrue(decrypted, decrypted.contains(TEXT));

        Object received = read(mail);
        assertTrue(support.isEncrypted(received));
        assertEquals(TEXT, support.decrypt(received, alice));
        // carol is not a recipient while bob is, so decrypting with the pair must still succeed
        // through bob, and carol alone must fail.
        assertEquals(TEXT, support.createEncryptedContent(received).decrypt(new Identity[] {carol, bob}));
        assertThrows(AXSecurityException.class, () -> support.decrypt(received, carol));

        EncryptedContent forOne = support.createEncryptedContent();
        forOne.setContent(TEXT, "text/plain");
        // This encrypt call returns the content object itself. It is wrapped in a DataHandler
        // under its own content type to make a message with one recipient and Triple DES.
        Object one = read(mail(new DataHandler(forOne.encrypt(cert(bob), SMIMEConstants.TRIPLE_DES), forOne.getContentType())));
        // Both a bare encryption key and an identity without a certificate chain must decrypt
        // bob's copy.
        assertEquals(TEXT, support.decrypt(one, bob.getEncryptionKey()));
        assertEquals(TEXT, support.decrypt(one, new Identity(bob.getEncryptionKey(), null)));
    }

    @Test
    public void compressedAndSignedContentReadsBack() throws Exception {
        // Mode 1 goes out as a mail that openssl checks and that is parsed back; mode 2 below is
        // written straight as DER.
        CompressAndSignedContent content = support.createCompressAndSignedContent(AlgorithmID.zlib_compress, 1);
        content.setText(TEXT);
        // Signed with SHA1 here and SHA256 below, so both digest names must work with compressed
        // content.
        content.sign(alice, "SHA1");
        byte[] mail = mail(content.getDataHandler());
        String checked = openssl(mail, "-verify", "-noverify");
        assertTrue(checked, checked.contains("Verification successful"));

        SignedContent signed = support.createSignedContent(read(mail));
        signed.verify();
        // Verification removes only the signature layer; the content underneath is still
        // compressed, and its getContent expands it back to the text.
        Object compressed = signed.getContent();
        assertTrue(support.isCompressed(compressed));
        assertEquals(TEXT, ((iaik.smime.CompressedContent) compressed).getContent());

        // The compressed object alone is written as its own message, to check that openssl can
        // read the compression without the signature around it.
        Object vendor = content.getVendorCompressedObject();
        byte[] part = mail(new DataHandler(vendor, ((iaik.smime.CompressedContent) vendor).getContentType()));
        String expanded = openssl(part, "-uncompress");
        if (expanded.contains("unsupported compression")) { // an openssl built without zlib can only parse it
            expanded = openssl(part, "-cmsout", "-print");
        }
        // Either the expanded text or, from the fallback, the printed algorithm name counts as
        // success.
        assertTrue(expanded, expanded.contains(TEXT) || expanded.contains("zlib compression"));

        CompressAndSignedContent opaque = support.createCompressAndSignedContent(AlgorithmID.zlib_compress, 2);
        opaque.setText(TEXT);
        opaque.sign(alice, "SHA256");
        ByteArrayOutputStream der = new ByteArrayOutputStream();
        // output writes the signed data as DER, which is why openssl is told -inform DER.
        opaque.output(der, null);
        checked = openssl(der.toByteArray(), "-verify", "-noverify", "-inform", "DER");
        assertTrue(checked, checked.contains("Verification successful"));
        // verify on the sending object itself must return alice's certificate.
        assertEquals(cert(alice).getCertificate(), opaque.verify().getCertificate());
    }
}

/*
 * Runs the security toolkit end to end: hashes and verifies a password, prints a CSR as PEM, then
 * makes a self-signed certificate valid for one day and pairs it with its private key as an
 * Identity. That identity signs text, decrypts text encrypted to its certificate, and signs
 * compressed text. Each S/MIME result passes through mail, which writes it out as a MIME message
 * and parses it back, so verification, decryption and expansion work on the written bytes and not
 * on the objects that produced them.
 */
import com.tibco.security.CSR;
import com.tibco.security.Cert;
import com.tibco.security.DN;
import com.tibco.security.Identity;
import com.tibco.security.impl.HashVendor;
import com.tibco.security.smime.CompressAndSignedContent;
import com.tibco.security.smime.EncryptedContent;
import com.tibco.security.smime.SMIMEConstants;
import com.tibco.security.smime.SignedContent;
import com.tibco.security.smime.new_.SMIMESupport;

import iaik.asn1.structures.AlgorithmID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * Shows the security toolkit: a salted password hash, a CSR, and S/MIME signing, encryption and
 * compression with a self-signed certificate.
 */
public class SecurityExample {

    /**
     * The one text that is signed, encrypted and compressed, so each printed result can be
     * compared with it.
     */
    private static final String TEXT = "Meet me at noon.";

    /**
     * One session with empty properties serves both writing and parsing messages; nothing is sent
     * over a network.
     */
    private static final Session SESSION = Session.getInstance(new Properties());

    /**
     * Runs the example.
     *
     * @param args not used
     * @throws Exception if a step fails
     */
    public static void main(String[] args) throws Exception {
        HashVendor hashes = HashVendor.getInstance();
        String hash = hashes.generateHash("secret", 11, null); // 11: SHA-1
        // Checking the right password and then a wrong one against the same hash prints both
        // outcomes.
        System.out.println("password hash: " + hash + ", verifies: " + hashes.verifyHash("secret", hash, 11)
                + ", a wrong password verifies: " + hashes.verifyHash("guess", hash, 11));

        CSR request = CSR.getInstance();
        byte[] der = request.generateCSR("pw".toCharArray(), 3, "SHA256withRSA", new DN("CN=Example, O=Example"));
        // CSRtoPEM turns the DER bytes into PEM text, which is printed as is.
        System.out.print(new String(request.CSRtoPEM(der, null)));

        CSR self = CSR.getInstance();
        Date now = new Date();
        Cert cert = self.generateSelfSignedCert("pw".toCharArray(), 3, "SHA256withRSA", new DN("CN=Example"), now,
                new Date(now.getTime() + 86400000L), BigInteger.ONE);
        // Pairs cert with the private key held by the same generator after making it; the decrypt
        // and verify steps below need the two to belong together.
        Identity me = new Identity(self.getPrivateKey(), new Cert[] {cert});
        SMIMESupport smime = SMIMESupport.getInstance();

        SignedContent signing = smime.createSignedContent(1); // 1: clear-signed
        signing.setContent(TEXT, "text/plain");
        signing.sign(me, "SHA256");
        // Signing works on the DataHandler, and reading goes through mail, so the signature is
        // checked over the written form.
        SignedContent signed = smime.createSignedContent(mail(signing.getDataHandler()));
        System.out.println("verified, signed by " + signed.verify().getCertificate().getSubjectX500Principal()
                + ": " + signed.getContent());

        EncryptedContent encrypting = smime.createEncryptedContent();
        encrypting.setContent(TEXT, "text/plain");
        // Encrypts for the holder of cert, so the private key in me is what decrypts it below.
        encrypting.encrypt(cert, SMIMEConstants.AES_256);
        System.out.println("decrypted: " + smime.decrypt(mail(encrypting.getDataHandler()), me));

        CompressAndSignedContent compressing = smime.createCompressAndSignedContent(AlgorithmID.zlib_compress, 0);
        compressing.setText(TEXT);
        compressing.sign(me, "SHA256");
        SignedContent compressed = smime.createSignedContent(mail(compressing.getDataHandler()));
        // The result of verify is not used; the content is read only after it.
        compressed.verify();
        System.out.println("compressed, signed, verified and expanded: "
                + ((iaik.smime.CompressedContent) compressed.getContent()).getContent());
    }

    // sends the content as a mail message through a byte array and returns the received content
    private static Object mail(DataHandler content) throws Exception {
        MimeMessage message = new MimeMessage(SESSION);
        message.setDataHandler(content);
        // saveChanges updates headers such as Content-Type from the data handler before writeTo;
        // without it the written message could lack them.
        message.saveChanges();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        // Prints only the media type: everything after the first semicolon, such as the multipart
        // boundary, is dropped.
        System.out.println("a " + message.getContentType().split(";")[0] + " message of " + out.size() + " bytes");
        // Parses the written bytes into a new message, so the caller gets content rebuilt from the
        // serialized form.
        return new MimeMessage(SESSION, new ByteArrayInputStream(out.toByteArray())).getContent();
    }
}

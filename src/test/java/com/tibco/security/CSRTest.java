/*
 * Checks generated certificate requests and self-signed certificates with the openssl command-line
 * tool. A helper writes the bytes to a temporary file and runs openssl on it, and another wraps
 * DER in PEM through the crypto vendor, so openssl's output can be compared with keys the test
 * encodes itself.
 */
package com.tibco.security;

import static org.junit.Assert.*;

import com.tibco.security.impl.ooOO;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class CSRTest {
    private static final char[] PW = "pw".toCharArray();
    private static final DN SUBJECT = new DN("CN=Alice, O=Example");

    private static String openssl(byte[] input, String... args) throws Exception {
        File file = File.createTempFile("csr", ".tmp");
        file.deleteOnExit();
        Files.write(file.toPath(), input);
        // The tool is run from a fixed path, so the tests need openssl installed there.
        List<String> cmd = new ArrayList<>(Arrays.asList("/usr/bin/openssl"));
        cmd.addAll(Arrays.asList(args));
        cmd.addAll(Arrays.asList("-in", file.getPath()));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // stderr is merged into the output, which becomes the failure message when the exit code
        // is not 0.
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    private static String pem(byte[] der, String type) throws Exception {
        return new String(ooOO.getInstance().derToPem(der, "-----BEGIN " + type + "-----", "-----END " + type + "-----"));
    }

    @Test
    public void requestVerifiesWithItsSubjectAndKeyOfTheSigningAlgorithm() throws Exception {
        // Running both algorithms shows the key pair follows the signing algorithm: RSA for the
        // RSA signature, EC for ECDSA.
        for (String algo : new String[] {"SHA256withRSA", "SHA256withECDSA"}) {
            CSR csr = CSR.getInstance();
            byte[] pem = csr.CSRtoPEM(csr.generateCSR(PW, 3, algo, SUBJECT), null);
            String out = openssl(pem, "req", "-verify", "-noout", "-subject", "-pubkey");
            assertTrue(out, out.contains("verify OK") && out.contains("subject=CN = Alice, O = Example"));
            // openssl prints the public key as PEM; the match depends on derToPem producing the
            // same 64-character lines and marker lines.
            assertTrue(out.contains(pem(csr.getPublicKey().getEncoded(), "PUBLIC KEY")));
            assertEquals(algo.endsWith("RSA") ? "RSA" : "EC", csr.getPublicKey().getAlgorithm());
        }
    }

    @Test
    public void selfSignedCertHasTheGivenFieldsKeyAndVersion() throws Exception {
        // The certificate version is requested as 1 and 3, and getVersion must return the same
        // number.
        for (int version : new int[] {1, 3}) {
            CSR csr = CSR.getInstance();
            Cert cert = csr.generateSelfSignedCert(PW, version, "SHA256withRSA", SUBJECT,
                    new Date(1700000000000L), new Date(1900000000000L), BigInteger.valueOf(4660));
            String out = openssl(pem(cert.getCertificate().getEncoded(), "CERTIFICATE").getBytes(), "x509", "-noout",
                    "-subject", "-issuer", "-serial", "-dates", "-dateopt", "iso_8601", "-pubkey");
            String key = pem(csr.getPublicKey().getEncoded(), "PUBLIC KEY");
            // The serial 4660 is hex 1234, the form openssl prints; the two dates are the
            // epoch-millisecond values above, printed in ISO 8601, and subject and issuer are
            // equal because the certificate is self-signed.
            assertTrue(out, out.contains("subject=CN = Alice, O = Example\nissuer=CN = Alice, O = Example\nserial=1234\n"
                    + "notBefore=2023-11-14 22:13:20Z\nnotAfter=2030-03-17 17:46:40Z\n" + key));
            assertEquals(version, cert.getCertificate().getVersion());
            // the private key, shrouded by the password, matches the certificate's public key
            assertEquals(key, openssl(csr.getPrivateKey().getEncoded(), "pkey", "-inform", "DER", "-passin", "pass:pw", "-pubout"));
        }
    }
}

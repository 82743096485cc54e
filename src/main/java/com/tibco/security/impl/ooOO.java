/*
 * Keeps one lazily created instance that registers the BouncyCastle provider, hands out a shared
 * SecureRandom, creates CSR objects and wraps DER bytes as PEM text. init, getInstance and
 * isInitialized all lock the class, so the provider check and the instance assignment happen at
 * most once even when threads call at the same time. getInstance calls init itself, so callers
 * need no set-up order. Because only one instance exists, every caller of getSecureRandom gets the
 * same generator.
 */
package com.tibco.security.impl;

import com.tibco.security.CSR;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Base64;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The crypto vendor: hands out the secure random number generator, allocates CSRs and converts
 * DER encodings to PEM. Use {@link #getInstance()} to get it.
 */
public class ooOO {
    private static final Logger logger = LoggerFactory.getLogger(ooOO.class);

    /**
     * Stays null until the first init or getInstance; isInitialized reports exactly this.
     */
    private static ooOO instance = null;

    private final SecureRandom secureRandom = new SecureRandom();

    private ooOO() {
    }

    /**
     * Check to see if the crypto vendor is initialized.
     *
     * @return true if the vendor is already initialized; false otherwise.
     */
    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    /**
     * Initializes the crypto vendor and registers the BouncyCastle provider if it is absent.
     */
    public static synchronized void init() {
        if (instance != null) return;
        // The provider is added only when none of that name is registered, so one added earlier
        // elsewhere is kept and not duplicated; this check runs only on the first init, because
        // later calls return at the instance test.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
            logger.debug("registered the BouncyCastle provider");
        }
        instance = new ooOO();
    }

    /**
     * Returns the single crypto vendor, initializing it if needed.
     *
     * @return the crypto vendor.
     */
    public static synchronized ooOO getInstance() {
        init();
        return instance;
    }

    /**
     * Returns the vendor's secure random number generator.
     *
     * @return the secure random.
     */
    public SecureRandom getSecureRandom() {
        return secureRandom;
    }

    /**
     * Allocates a new CSR of this vendor.
     *
     * @return the CSR.
     */
    public CSR allocateCSR() {
        // Each call returns a new object, so CSRs obtained here share no state.
        return new CSRImpl();
    }

    /**
     * Converts a DER encoding to PEM: its Base64 in lines of 64 characters between the two lines given.
     *
     * @param der       the DER encoding
     * @param beginLine the line put before, such as "-----BEGIN CERTIFICATE REQUEST-----"
     * @param endLine   the line put after
     * @return the PEM text, as bytes
     * @throws IOException if the output cannot be written
     */
    public byte[] derToPem(byte[] der, String beginLine, String endLine) throws IOException {
        byte[] newline = "\n".getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write((beginLine + "\n").getBytes(StandardCharsets.US_ASCII));
        // The MIME encoder breaks the Base64 into 64-character lines joined by the given newline
        // and adds none after the last line, which is why a newline is written before the end
        // line. For example, 100 DER bytes give 136 characters in lines of 64, 64 and 8; an empty
        // array leaves an empty line between the two marker lines.
        out.write(Base64.getMimeEncoder(64, newline).encode(der));
        out.write(("\n" + endLine + "\n").getBytes(StandardCharsets.US_ASCII));
        return out.toByteArray();
    }
}

/*
 * Encrypts text with a fixed RSA public key and returns it in Base64. Every call decodes the key
 * and builds a new Cipher, so calls share no state.
 */
package com.renvetro.cept.cps.util;

import com.renvetro.cept.cps.client.ConnectionException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Encrypts text with the RSA public key of the configuration platform server.
 */
public class RSAEncryptionDescription {

	/**
	 * The server's public key, X.509 encoded, in Base64.
	 */
	private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyHtxQLOQkCtZ1Q7chPEBhBQWwnZXrzu61W+xKGsgA6xJ5lqScEU8MQ1CfezKmCOEHlWiw/4YJ7P/t5eQt5TUDpzQ8kc8UO/KAKdz0/85aZL1cF8mQ/LD0Jh1ej0ZtCHFY4lpZCvW26pny3vlWX2EPlmz035Uv9tTgya0JHHp6V9zA/eYQ8K19O6MhyqoPVbv3r9UHff84rx7CYkedMsUnrxxmeXKRVnU0F+s7YPYSNig0N7ZDTexFwtfvCoeOUzK+o9hdPTO7MPuhBUJ3Ci3z9XugyiMk+uu9zVzMJLs0slQiAXDUHkPv2L0hPkVVBdxe6JXbLKeWgGiWwlltzI1LQIDAQAB";

	/**
	 * Encrypts the text with RSA/ECB/PKCS1Padding.
	 * @param text the text to encrypt
	 * @return the encrypted text in Base64
	 * @throws ConnectionException when the text cannot be encrypted
	 */
	public String encryptString(String text) throws ConnectionException {
		try {
			// With PKCS#1 v1.5 padding, the input can be at most the key's modulus length minus 11
			// bytes, and the random padding makes the output differ from call to call for the same
			// text.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY))));
			// The text is encoded as UTF-8 before encryption; input that is too long fails in
			// doFinal with a GeneralSecurityException.
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			// Every key or cipher failure is reported as ConnectionException with the cause's
			// message appended.
			throw new ConnectionException("The password could not be encrypted. " + e.getMessage());
		}
	}
}

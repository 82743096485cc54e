/*
 * A checked exception with only a message; RSAEncryptionDescription also throws it when a password
 * cannot be encrypted.
 */
package com.renvetro.cept.cps.client;

/**
 * Thrown when the configuration platform server cannot be reached or the connection is not established.
 */
public class ConnectionException extends Exception {

	/**
	 * @param message what went wrong
	 */
	public ConnectionException(String message) {
		super(message);
	}
}

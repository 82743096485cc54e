/*
 * A checked exception with only a message; DataTransformation.map throws it when a row cannot
 * become an object.
 */
package com.renvetro.cept.cps.client;

/**
 * Thrown when the rows of a query cannot be converted into objects of the requested type.
 */
public class SerializationException extends Exception {

	/**
	 * @param message what went wrong
	 */
	public SerializationException(String message) {
		super(message);
	}
}

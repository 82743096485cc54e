/*
 * A checked exception with only a message; Condition.toSQL and SQLGenerator.toSQL throw it before
 * rendering.
 */
package com.renvetro.cept.cps.common.queryBuilder;

/**
 * Thrown when a name that a query needs (table, field, condition column) is null.
 */
public class ArgumentNullException extends Exception {

	/**
	 * @param message what went wrong
	 */
	public ArgumentNullException(String message) {
		super(message);
	}
}

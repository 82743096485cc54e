/*
 * Abstract base for serializable query expressions, each of which renders itself as an SQL string
 * through the generator it is given.
 */
package com.renvetro.cept.cps.common.queryBuilder;

import java.io.Serializable;

/**
 * Abstraction for all expressions
 * 
 */
public abstract class Clause implements Serializable {

	private static final long serialVersionUID = 5795639651334374986L;

	public abstract String toSQL(SQLGenerator gen) throws ArgumentNullException;
}

/*
 * Condition is the only clause shown. It keeps a column and a value, and renders itself through an
 * SQLGenerator, which takes the value as a ? parameter. The no-arg constructor and setters let
 * JSON fill it in.
 */
package com.renvetro.cept.cps.common.queryBuilder;

/**
 * The clause "column = value".
 */
public class Condition extends Clause {

	private String column;
	private Object value;

	/**
	 * For JSON deserialization.
	 */
	public Condition() {
	}

	/**
	 * @param column the column name
	 * @param value the value the column must equal
	 */
	public Condition(String column, Object value) {
		this.column = column;
		this.value = value;
	}

	/**
	 * Renders "column = ?" and hands the value to the generator as the parameter.
	 */
	@Override
	public String toSQL(SQLGenerator gen) throws ArgumentNullException {
		// Checked before anything is added to the generator, so a failed render leaves no
		// parameter behind for this clause.
		if (column == null) {
			throw new ArgumentNullException("The column of a condition is null.");
		}
		// The value, even null, is appended to the generator's parameter list, so its position
		// matches this ? in the text; only the column name enters the SQL text.
		return column + " = " + gen.addParameter(value);
	}

	/** The column name. */
	public String getColumn() {
		return column;
	}

	/** Sets the column name. */
	public void setColumn(String column) {
		this.column = column;
	}

	/** The value the column must equal. */
	public Object getValue() {
		return value;
	}

	/** Sets the value the column must equal. */
	public void setValue(Object value) {
		this.value = value;
	}
}

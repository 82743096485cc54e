/*
 * Renders a Query into SQL text and collects the values of its conditions as parameters, in the
 * order their placeholders appear. Clauses call back into addParameter while being rendered, which
 * is how values and placeholders stay in step.
 */
package com.renvetro.cept.cps.common.queryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders a Query as one SELECT. Values never enter the text: each is a ? parameter, collected
 * in order.
 */
public class SQLGenerator {

	/**
	 * Grows with every render on this instance and is never cleared, so a second toSQL call on the
	 * same generator appends after the first call's values.
	 */
	private List<Object> parameters = new ArrayList<Object>();

	/**
	 * Renders the query as SELECT [DISTINCT] fields FROM table [WHERE c1 AND c2 ...].
	 * @param query the query
	 * @return the SQL text
	 * @throws ArgumentNullException when the table or a field is null, or a clause throws it
	 */
	public String toSQL(Query query) throws ArgumentNullException {
		// Checked before any text or parameter is produced; a field list containing null, for
		// example [NAME, null], fails here.
		if (query.getTable() == null || query.getFields().contains(null)) {
			throw new ArgumentNullException("The table or a field of the query is null.");
		}
		StringBuilder sql = new StringBuilder("SELECT ").append(query.isDistinct() ? "DISTINCT " : "")
				.append(String.join(", ", query.getFields())).append(" FROM ").append(query.getTable());
		// The first clause is prefixed with WHERE and every later one with AND. For example,
		// conditions CATEGORY = FRUIT and QTY = 5 on fields NAME, QTY render as SELECT NAME, QTY
		// FROM PRODUCT WHERE CATEGORY = ? AND QTY = ?, with parameters [FRUIT, 5].
		String join = " WHERE ";
		for (Clause each : query.getConditions()) {
			sql.append(join).append(each.toSQL(this));
			join = " AND ";
		}
		return sql.toString();
	}

	/**
	 * Adds a value as the next parameter.
	 * @param value the value
	 * @return its placeholder "?"
	 */
	public String addParameter(Object value) {
		parameters.add(value);
		return "?";
	}

	/**
	 * @return the values of the rendered clauses, in the order of their placeholders
	 */
	public List<Object> getParameters() {
		return parameters;
	}
}

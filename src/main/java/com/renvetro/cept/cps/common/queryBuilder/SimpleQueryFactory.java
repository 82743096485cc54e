/*
 * Builds one Query step by step, adding fields and equality conditions, and hands it out only
 * after a test render shows that every name is present.
 */
package com.renvetro.cept.cps.common.queryBuilder;

/**
 * Builds a Query on one table whose conditions are "column = value", joined with AND.
 */
public class SimpleQueryFactory {

	/**
	 * One Query per factory; getSimpleQuery returns this same object, so later add calls change a
	 * query that was already returned.
	 */
	private Query query = new Query();

	/**
	 * @param table the table to query
	 */
	public SimpleQueryFactory(String table) {
		query.setTable(table);
	}

	/**
	 * @param distinct whether to select distinct rows only
	 */
	public void setDistinct(boolean distinct) {
		query.setDistinct(distinct);
	}

	/**
	 * @param field a field to select, or "*"
	 */
	public void addField(String field) {
		query.getFields().add(field);
	}

	/**
	 * @param column the column name
	 * @param value the value the column must equal
	 */
	public void addCondition(String column, Object value) {
		query.getConditions().add(new Condition(column, value));
	}

	/**
	 * Returns the query, rendered once here so that a null name fails before anything is sent.
	 * @return the query
	 * @throws ArgumentNullException when the table, a field or a condition column is null
	 */
	public Query getSimpleQuery() throws ArgumentNullException {
		// The SQL text and the parameters of this throwaway generator are discarded; only its
		// ArgumentNullException matters.
		new SQLGenerator().toSQL(query);
		return query;
	}
}

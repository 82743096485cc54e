/*
 * A plain holder for a query on one table. SimpleQueryFactory fills it, and SQLGenerator renders
 * it.
 */
package com.renvetro.cept.cps.common.queryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * A query on one table, sent to the server as JSON: the fields to select, whether they are
 * distinct, and the conditions that are all to hold.
 */
public class Query {

	private String table;
	/**
	 * Starts as an empty list so that addField can append to it without any setup.
	 */
	private List<String> fields = new ArrayList<String>();
	/**
	 * Defaults to false, so rows are not made distinct unless asked.
	 */
	private boolean distinct;
	/**
	 * Starts empty; with no conditions the rendered SQL has no WHERE clause.
	 */
	private List<Condition> conditions = new ArrayList<Condition>();

	/** The table to query. */
	public String getTable() {
		return table;
	}

	/** Sets the table to query. */
	public void setTable(String table) {
		this.table = table;
	}

	/** The fields to select, or "*". */
	public List<String> getFields() {
		// Returns the list itself, not a copy; SimpleQueryFactory.addField appends to it through
		// this getter.
		return fields;
	}

	/** Sets the fields to select. */
	public void setFields(List<String> fields) {
		// Replaces the whole list; a null list would make SQLGenerator.toSQL fail on its contains
		// check.
		this.fields = fields;
	}

	/** Whether only distinct rows are selected. */
	public boolean isDistinct() {
		return distinct;
	}

	/** Sets whether only distinct rows are selected. */
	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	/** The conditions, all of which must hold. */
	public List<Condition> getConditions() {
		return conditions;
	}

	/** Sets the conditions. */
	public void setConditions(List<Condition> conditions) {
		this.conditions = conditions;
	}
}

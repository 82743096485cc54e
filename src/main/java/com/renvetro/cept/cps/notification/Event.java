/*
 * An immutable pair of action and table name. The example program publishes one and expects one to
 * come back from the event handler.
 */
package com.renvetro.cept.cps.notification;

import com.renvetro.cept.cps.common.constant.ActionType;

/**
 * A notification of the configuration platform: what was done to which table.
 */
public class Event {

	private ActionType action;
	private String tableName;

	/**
	 * @param action what was done
	 * @param tableName the table it was done to
	 */
	public Event(ActionType action, String tableName) {
		// Both values are kept as given, including null; nothing here checks them.
		this.action = action;
		this.tableName = tableName;
	}

	/** What was done. */
	public ActionType getAction() {
		return action;
	}

	/** The table it was done to. */
	public String getTableName() {
		return tableName;
	}
}

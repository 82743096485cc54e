/*
 * Names six kinds of action, from add and delete to refresh-all.
 */
package com.renvetro.cept.cps.common.constant;

public enum ActionType {

	ADD,
	DELETE,
	UPDATE,
	SELECT_DATA_FROM_CACHE,
	REFRESH ,
	REFRESH_ALL ,
}

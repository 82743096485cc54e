/*
 * Holds shared strings: server paths appended to the base URL and the client version sent with
 * queries.
 */
package com.renvetro.cept.cps.common.constant;

public class Constant {
		
	public static final String PROPRTY_SERVER_URL = "SERVER_URL";
	public static final String ENVIRONMENT = "env";
	/**
	 * The base URL must end with a slash, since none is added before these paths.
	 */
	public static final String authenticationPath = "Authentication/Authenticate";
	public static final String closeConnectionPath = "Authentication/CloseConn";
	public static final String CLIENT_VERSION_NO= "0.1.1";
	public static final String SERVER_USER_NAME= "SERVER_USER_NAME";
	public static final String SERVER_PASSWORD= "SERVER_PASSWORD";
	public static final String GET_DATA_SERVICE_PATH= "GetData/ExecQuery";
}

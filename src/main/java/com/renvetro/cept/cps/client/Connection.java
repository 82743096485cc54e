package com.renvetro.cept.cps.client;

import com.renvetro.cept.cps.common.constant.Constant;
import com.renvetro.cept.cps.util.RSAEncryptionDescription;

import java.io.IOException;
import java.util.HashMap;

/**
 * The object of this Class represents a connection object to Config Platform.
 * it has the username, password and the server URL path and a sessionToken that
 * would identify the user session.
 */
public class Connection {

	private String uId;
	private String password;
	private String sessionToken;
	private String serverUrlPath;
	
	/**
	 * The Connection has two different status.
	 *
	 */
	enum ConnectionStatus{
		ESTABLISHED,
		NOT_ESTABLISHED
	}
	/**
	 * Only the constructor changes this, so a connection never leaves the state its constructor
	 * set.
	 */
	private ConnectionStatus status = ConnectionStatus.NOT_ESTABLISHED;


	private RSAEncryptionDescription rsa = new RSAEncryptionDescription();
	
	/**
	 * Constructor
	 * @param URL the URL of the http configuration platform server in below format
	 *            "REST SERVER BASE URL/"
	 * @param uId the user id
	 * @param password the password by which a user gets authenticated.
	 * @throws ConnectionException define the exception that has to happen before the connection is established. 
	 */
	public Connection(String URL, String uId, String password) throws ConnectionException{
		
		serverUrlPath = URL;
		
		HashMap<String, String> requestParam = new HashMap<String, String>();
		
		this.uId = uId;
		// The password is kept only in encrypted form. That form is sent as the PASSWORD header
		// here and with every query, and it is what getPassword returns.
		this.password = rsa.encryptString(password);
		
	    requestParam.put("UID",this.uId);
	    requestParam.put("PASSWORD",this.password);	
	    this.sessionToken = Service.getContentStringURLInvoke(serverUrlPath + Constant.authenticationPath , requestParam);
	    // The status becomes ESTABLISHED only when the reply body is exactly "ESTABLISHED". An
	    // empty reply throws; any other reply leaves NOT_ESTABLISHED, and Service then rejects
	    // every query on this connection.
	    if(this.sessionToken.equals("ESTABLISHED")){
	    	this.status = ConnectionStatus.ESTABLISHED;
	    }
	    if(this.sessionToken.isEmpty()){
	    	throw new ConnectionException("Connection was not established. There is either username/password is wrong or an unexpected exception happened in the server.");
	    }
	}
	
	/**
	 * Close the connection object. 
	 * @param uId the user id.
	 * @param token The session Id. 
	 * @throws ConnectionException define the exception that has to happen before the connection is established. 
	 * @throws IOException define the I/O stream exception.
	 */
	
	
	public void close(String uId, String token) throws ConnectionException, IOException{
	    // Only uId goes into the path and the token argument is not sent. The reply body replaces
	    // sessionToken, and status is left unchanged.
	    sessionToken = Service.getContentStringURLInvoke(serverUrlPath + Constant.closeConnectionPath+"/" + uId , null);
	}
	/**
	 * returns the user id
	 * @return the user id 
	 */
	public String getuId() {
		return uId;
	}
	/**
	 * returns the connection status.
	 * @return connectionStatus
	 */
	public ConnectionStatus getStatus() {
		return status;
	}
	public String getUserId() {
		return uId;
	}
	public String getPassword() {
		return password;
	}
	public String getSessionToken() {
		return sessionToken;
	}
	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}
	public String getServerurlpath() {
		return serverUrlPath;
	}
	public String getServerUrlPath() {
		return serverUrlPath;
	}
	public void setServerUrlPath(String serverUrlPath) {
		this.serverUrlPath = serverUrlPath;
	}
	public void setuId(String uId) {
		this.uId = uId;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
	
}

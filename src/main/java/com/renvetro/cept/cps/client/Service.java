package com.renvetro.cept.cps.client;

import com.renvetro.cept.cps.common.constant.Constant;
import com.renvetro.cept.cps.common.queryBuilder.ArgumentNullException;
import com.renvetro.cept.cps.common.queryBuilder.Query;
import com.renvetro.cept.cps.common.queryBuilder.SimpleQueryFactory;
import com.renvetro.cept.cps.jms.listener.MsgRecvServiceImpl;
import com.renvetro.cept.cps.notification.ICallBackProcessor;
import com.renvetro.cept.cps.util.DataTransformation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * It has all methods that a client can call to interact with CPS server to fetch
 * the data.
 * 
 */
public class Service {
	/**
	 * One pooled client is shared by every call. A pooled connection is only released for reuse
	 * once its response stream is closed.
	 */
	private static PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
	private static CloseableHttpClient httpClient = HttpClients.custom().setConnectionManager(cm).build();
	private static DataTransformation dataTransformation = new DataTransformation();
	private static ObjectMapper mapper = new ObjectMapper();
	/**
	 * Sends a GET where every param becomes a request header, not a query parameter. Returns the
	 * unread body, which the caller must close, or null on MalformedURLException.
	 */
	private static InputStream executeByPath(String urlPath, Map<String, String> params) throws ConnectionException  {
		InputStream instream = null;
		CloseableHttpResponse response = null;
		try {
			HttpGet getRequest = new HttpGet(urlPath);
			getRequest.addHeader("accept", "application/json");
			if (null != params) {
				for (String paramName : params.keySet()) {
					String paramValue = params.get(paramName);
					getRequest.addHeader(paramName, paramValue);
				}
			}
			response = httpClient.execute(getRequest);
			instream = response.getEntity().getContent();
			 
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println(e.getMessage() + "\n Connection refused by server");
			// Any I/O failure, timeouts included, becomes ConnectionException. The HTTP status is
			// not examined, so the body comes back whatever the status.
			throw new ConnectionException("Connection refused by server. Time out to connect to the server. Please contact the corresponding support team.");
		}

		return instream;
	}

	/**
	 * Throws unless the connection is ESTABLISHED. The query goes as JSON in the QUERY header with
	 * UID, the encrypted PASSWORD and the client version, but not the session token. JSON failures
	 * are printed and null is returned.
	 */
	private static InputStream execute(Connection connection, Query query) throws ConnectionException  {
		InputStream instream = null;
		if (connection != null && connection.getStatus() == Connection.ConnectionStatus.ESTABLISHED) {			
			String jsonQueryString = "";
			try {
				jsonQueryString = mapper.writeValueAsString(query);
				
				String url = connection.getServerurlpath() + Constant.GET_DATA_SERVICE_PATH;
				HashMap<String, String> requestParam = new HashMap<String, String>();
				requestParam.put("UID",connection.getUserId());
				requestParam.put("PASSWORD",connection.getPassword());
				requestParam.put("CLIENT_VERSION_ID", Constant.CLIENT_VERSION_NO);
				requestParam.put("QUERY", jsonQueryString);
				
				instream = executeByPath(url, requestParam);

			} catch (JsonGenerationException e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			} catch (JsonMappingException e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			}
			
		} else {
			throw new ConnectionException("The connection is not established. \n please check if the server app is running or you passed a correct username/password.");
		}

		return instream;	
	}
 
	/**
	 * Convert an input stream to String.
	 * 
	 * @param inputStream
	 *            the http input stream.
	 * @return Stream in string format
	 * @throws IOException
	 */
	private static String convertStreamToString(InputStream inputStream) throws IOException {
		// Reads with the platform default charset. readLine drops line breaks, so "a\nb" comes
		// back as "ab".
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder out = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				out.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			throw e;
		} finally {
			// Closing the stream here releases the pooled connection, even when reading fails.
			inputStream.close();
		}
		return out.toString();
	}
 

	/**
	 * get the response of the String URL invocation
	 * @throws ConnectionException 
	 */
	public static String getContentStringURLInvoke(String urlPath, Map<String, String> params) throws ConnectionException  {
		String result = null;
		try {
			result = convertStreamToString(executeByPath(urlPath, params));
		} catch (IOException e) {
			e.printStackTrace();
			throw new ConnectionException("An Exception happened in CPS API on the client side, please contact the administrator." + e.getMessage());
		} 
		return result;
	}


	/**
	 * Query the data based on a CPS query and return back a list of key value pairs.
	 * @param con a CPS Connection
	 * @param query a Query
	 * @return List<Map<String, String>> of key value pairs
	 * @throws ConnectionException
	 */
	public static List<Map<String, String>> getData(Connection con, Query query) throws ConnectionException  {
		
		InputStream inStream = execute(con, query);
	
		// Deserialize the JSON string into a
		// Generic List of type Map with Key: String and Value: String
		List<Map<String, String>> listObj = null;
	
		// A null stream means the query could not be serialized or sent.
		if(inStream != null){
			try {
				listObj = mapper.readValue(inStream, new TypeReference<List<Map<String, String>>>() {
					});
			} catch (JsonParseException e) {
				e.printStackTrace();
				throw new ConnectionException("An Exception happened in CPS API on the client side, please contact the administrator." + e.getMessage());
			} catch (JsonMappingException e) {
				e.printStackTrace();
				throw new ConnectionException("An Exception happened in CPS API on the client side, please contact the administrator." + e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				throw new ConnectionException("An Exception happened in CPS API on the client side, please contact the administrator." + e.getMessage());
			} finally {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw new ConnectionException("An Exception happened in CPS API on the client side, please contact the administrator." + e.getMessage());
				}
			} 
		}else{
			throw  new ConnectionException("An Exception happened in CPS API on the server side, please contact the administrator.");
		}
	
		return listObj;
	}

	/**
	 * Query the data of a table selecting all fields and return back a list of key value pairs.
	 * @param con a CPS Connection
	 * @param table the table name
	 * @param params the conditions as column name and value
	 * @return List<Map<String, String>> of key value pairs
	 * @throws ConnectionException
	 * @throws SerializationException
	 * @throws ArgumentNullException 
	 */
	public static List<Map<String, String>> getData(Connection con, String table, Map<String, Object> params) throws ConnectionException, SerializationException, ArgumentNullException {
		// Because this list is empty, the four-argument overload selects plain "*", without
		// distinct, so duplicate rows are kept.
		List<String> listFields = new ArrayList<String>();
		return Service.getData(con, table, params,listFields);
	}

	/**
	 * Query the data of a table and return back a list of key value pairs.
	 * @param con a CPS Connection
	 * @param table the table name
	 * @param params the conditions as column name and value
	 * @param selectedFields the fields to select; all fields if null or empty
	 * @return List<Map<String, String>> of key value pairs
	 * @throws ConnectionException
	 * @throws SerializationException
	 * @throws ArgumentNullException 
	 */
	public static List<Map<String, String>> getData(Connection con, String table, Map<String, Object> params, List<String> selectedFields) throws ConnectionException, SerializationException, ArgumentNullException {
		SimpleQueryFactory sqf = new SimpleQueryFactory(table);	
		if(selectedFields != null && !selectedFields.isEmpty()){
			// DISTINCT applies only when fields are given explicitly. A null or empty list gives
			// plain "*".
			sqf.setDistinct(true);
			for(String each : selectedFields){
				sqf.addField(each);
			}
		}else{
			sqf.addField("*");
		}
		
		// Each entry becomes one condition, added in the map's key iteration order. A null map
		// adds no conditions.
		if(params != null){
			for(String each: params.keySet()){
				Object obj = params.get(each);
				sqf.addCondition(each, obj);
			}
		}
		
		return Service.getData(con, sqf.getSimpleQuery());
	}
	/**
	 * Query the data of a table and return back a list of objects
	 * @param con a CPS Connection
	 * @param table the table name
	 * @param clazz the type of the returned objects
	 * @param params the conditions as column name and value
	 * @return Generic List of type T
	 * @throws ConnectionException
	 * @throws SerializationException
	 * @throws ArgumentNullException 
	 */
	public static <T> List<T> getData(Connection con,String table, Class<T> clazz, Map<String, Object> params) throws ConnectionException, SerializationException, ArgumentNullException {
		// Unlike the field-list overload, this never sets distinct.
		SimpleQueryFactory sqf = new SimpleQueryFactory(table);	
		
		sqf.addField("*");		
		if(params != null){
			for(String each: params.keySet()){
				Object obj = params.get(each);
				sqf.addCondition(each, obj);
			}
		}
		
		return Service.getData(con, clazz, sqf.getSimpleQuery());
	}

	/**
	 * Query the data based on a CPS query and return back a list of objects
	 * @param con a CPS connection
	 * @param clazz the type of the returned objects
	 * @param query a Query
	 * @return Generic List of type T
	 * @throws ConnectionException
	 * @throws SerializationException
	 */
	public static <T> List<T> getData(Connection con, Class<T> clazz, Query query) throws ConnectionException, SerializationException {
	
		List<Map<String, String>> list = getData(con, query);
		// Each row map is converted into an instance of clazz by dataTransformation.
		List<T> resultList = dataTransformation.map(list, clazz);
	
		return resultList;
	}

	/**
	 * Creates and starts a jms client without a durable queue name.
	 * 
	 * @param initCtxParams JMS initial context params list
	 * @param responder  
	 * @throws Exception
	 */
	public static void startEventHandler(Map<String, String> initCtxParams, ICallBackProcessor responder) throws Exception {
		// A null durable queue name is passed to init.
		startEventHandler (initCtxParams,  responder, null);
	} 
	
	/**
	 * Creates and starts a jms client.
	 * @param initCtxParams  
	 * @param responder
	 * @param durableQueueName
	 * @throws Exception
	 */
	public static void startEventHandler(Map<String, String> initCtxParams, ICallBackProcessor responder, String durableQueueName) throws Exception {
		MsgRecvServiceImpl qReceiver = new MsgRecvServiceImpl();
	
		// Context and callback are set before init receives the queue name, and start comes last.
		qReceiver.setContext(initCtxParams);
		qReceiver.setiCallBackProcessor(responder);
		qReceiver.init(durableQueueName);
		qReceiver.start();
	}

}

/*
 * Stand-in for the JMS vendor's client connection factory, which is not to be had: it hands on
 * to ActiveMQ's connection factory for the given server URL.
 */
package com.tibco.tibjms;

import java.util.Map;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * A javax.jms.ConnectionFactory for the JMS server at the given URL.
 */
public class TibjmsConnectionFactory extends ActiveMQConnectionFactory {

    /**
     * @param serverUrl the JMS server URL, e.g. tcp://localhost:61616
     * @param clientId the client id of the connections, or null
     * @param properties the vendor's connection settings (SSL switches); ActiveMQ has no use for them
     */
    public TibjmsConnectionFactory(String serverUrl, String clientId, Map properties) {
        // The properties map is ignored here, while the vendor's factory applies those connection
        // settings.
        super(serverUrl);
        setClientID(clientId);
    }
}

/*
 * Subscribes to a topic on a TIBCO EMS server and hands the text of each received message to an
 * EventProcessor. Calls must follow this order: setContext, then setiCallBackProcessor or
 * setEventProcessor, then init, then start. init reads the URL, user, password and topic from the
 * context map under JMSContextProperty names and builds the connection and consumer. start
 * attaches this object as the listener, starts delivery and blocks its thread until interrupted,
 * then closes the consumer and connection. onMessage runs on the provider's delivery thread and
 * only forwards the text.
 */
package com.renvetro.cept.cps.jms.listener;

import com.renvetro.cept.cps.notification.EventProcessor;
import com.renvetro.cept.cps.notification.ICallBackProcessor;
import com.tibco.tibjms.TibjmsConnectionFactory;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.naming.NamingException;

public class MsgRecvServiceImpl implements MessageListener {
    private ICallBackProcessor iCallBackProcessor;
    private Map<String, String> context;
    private EventProcessor eventProcessor;
    private boolean quit = false;
    private Connection connection;
    private MessageConsumer messageConsumer;

    public void init(String identifier) throws NamingException, JMSException {
        HashMap<Object, Object> env = new HashMap<Object, Object>();
        // The env map goes to TibjmsConnectionFactory as its property map; these entries govern
        // SSL behaviour, and the keys must stay exactly as the provider expects them.
        env.put("com.tibco.tibjms.ssl.auth_only", new Boolean(true));
        env.put("com.tibco.tibjms.ssl.enable_verify_host", new Boolean(true));
        env.put("com.tibco.tibjms.naming.ssl_enable_verify_hostname", new Boolean(true));
        ConnectionFactory cf = new TibjmsConnectionFactory(context.get(JMSContextProperty.JMS_URL.getName()),
                null, env);
        // If createConnection fails, no connection exists yet, so this call is outside the try
        // block whose handler closes it.
        connection = cf.createConnection(context.get(JMSContextProperty.JMS_USER_NAME.getName()),
                context.get(JMSContextProperty.JMS_PASSWORD.getName()));

        try {
            // The JMS client ID must be set before the connection is used for anything else, so
            // this must stay ahead of createSession.
            if (identifier != null && !identifier.isEmpty()) {
                connection.setClientID(identifier);
            }

            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            Topic topic = session.createTopic(context.get(JMSContextProperty.JMS_TOPIC.getName()));

            if (identifier != null && !identifier.isEmpty()) {
                // A durable subscription is keyed by client ID plus the fixed name
                // "SubscriptionName", so the server keeps messages published while this client is
                // offline; without an identifier, the plain consumer receives messages only while
                // it is connected.
                messageConsumer = session.createDurableSubscriber(topic, "SubscriptionName");
            } else {
                messageConsumer = session.createConsumer(topic);
            }
        } catch (JMSException e) {
            // A failure after the connection exists closes it before rethrowing, so a failed init
            // leaves no open connection behind.
            connection.close();
            throw e;
        }
    }

    public void start() throws Exception {

        // The listener is attached before connection.start so that no message is delivered before
        // a handler exists.
        messageConsumer.setMessageListener(this);

        connection.start();

        synchronized (this) {
            // Only the interrupt handler sets quit, and nothing in this class calls notify, so
            // this loop ends only when the thread is interrupted; a spurious wakeup just waits
            // again.
            while (!quit) {
                try {
                    wait();
                } catch (InterruptedException ie) {
                    System.out.println(ie.getMessage());
                    ie.printStackTrace();
                    quit = true;
                }
            }
        }

        messageConsumer.close();
        connection.close();
    }

    public void onMessage(Message msg) {
        String msgText;
        try {
            // A message that is not a TextMessage is passed on as its toString text, which
            // EventProcessor will usually fail to parse and skip.
            if (msg instanceof TextMessage) {
                msgText = ((TextMessage) msg).getText();
            } else {
                msgText = msg.toString();
            }
            eventProcessor.process(msgText);
        } catch (JMSException jmse) {
            System.out.println("An exception occurred: " + jmse.getMessage());
            jmse.printStackTrace();
        }
    }

    public Map<String, String> getContext() {
        return context;
    }

    public void setContext(Map<String, String> props) {
        this.context = props;
    }

    public ICallBackProcessor getiCallBackProcessor() {
        return iCallBackProcessor;
    }

    public void setiCallBackProcessor(ICallBackProcessor iCallBackProcessor) {
        this.iCallBackProcessor = iCallBackProcessor;
        // Each call builds a new EventProcessor, replacing one set earlier through
        // setEventProcessor, so whichever setter runs last decides the processor.
        eventProcessor = new EventProcessor();
        eventProcessor.setCallBackProcessor(iCallBackProcessor);
    }

    public EventProcessor getEventProcessor() {
        return eventProcessor;
    }

    public void setEventProcessor(EventProcessor eventProcessor) {
        this.eventProcessor = eventProcessor;
    }
}

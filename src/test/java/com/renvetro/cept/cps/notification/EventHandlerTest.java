/*
 * Tests the event handler against the broker of a configuration server started for the class. A
 * helper runs the handler in a background thread, publishes XML text messages on a topic and
 * returns the first summary the handler's callback records. Each test uses its own topic, because
 * handler threads from earlier tests keep running and would otherwise receive the messages too.
 */
package com.renvetro.cept.cps.notification;

import static org.junit.Assert.assertEquals;

import com.renvetro.cept.cps.client.Service;
import com.renvetro.cept.cps.common.constant.ActionType;
import com.renvetro.cept.cps.jms.listener.JMSContextProperty;
import com.tibco.tibjms.TibjmsConnectionFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.cps.ConfigServer;

public class EventHandlerTest {

	private static ConfigServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = ConfigServer.start(0, "tcp://localhost:0", null);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Starts a handler in a daemon thread and publishes the texts on the topic until the callback
	 * reports, since a topic keeps nothing for a subscriber that comes later.
	 */
	private static String publish(String topic, String durableName, String... texts) throws Exception {
		// The callback runs on the handler's thread, so a thread-safe queue carries its summaries
		// back to the test thread.
		BlockingQueue<String> got = new LinkedBlockingQueue<String>();
		Map<String, String> ctx = new HashMap<String, String>();
		ctx.put(JMSContextProperty.JMS_URL.getName(), server.getBrokerUrl());
		ctx.put(JMSContextProperty.JMS_TOPIC.getName(), topic);
		Thread handler = new Thread(() -> {
			try {
				Service.startEventHandler(ctx, e -> {
					// A null event is recorded as "null", so a call for unreadable text would
					// still show up as a report.
					got.add(e == null ? "null" : e.getAction() + " " + e.getTableName());
					return 0;
				}, durableName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// As a daemon the handler thread does not keep the JVM alive after the tests end.
		handler.setDaemon(true);
		handler.start();
		Connection jms = new TibjmsConnectionFactory(server.getBrokerUrl(), null, null).createConnection();
		Session session = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageProducer producer = session.createProducer(session.createTopic(topic));
		String report = null;
		// Publishing is repeated because the handler may not yet be subscribed; 50 rounds with a
		// 200 ms wait give up after about 10 seconds and return null, which fails the assertion.
		for (int i = 0; i < 50 && report == null; i++) {
			for (String text : texts) {
				producer.send(session.createTextMessage(text));
			}
			// Only the first report counts; later ones from repeated sends stay in the queue.
			report = got.poll(200, TimeUnit.MILLISECONDS);
		}
		jms.close();
		return report;
	}

	@Test
	public void handlerGetsEvents() throws Exception {
		assertEquals("UPDATE PRODUCT", publish("cps.plain", null, EventProcessor.eventToXML(new Event(ActionType.UPDATE, "PRODUCT"))));
	}

	@Test
	public void durableHandlerGetsEvents() throws Exception {
		// A durable name makes the handler subscribe under that name; the expected result is the
		// same as for a plain subscription.
		assertEquals("DELETE USERS", publish("cps.durable", "durableClient", EventProcessor.eventToXML(new Event(ActionType.DELETE, "USERS"))));
	}

	@Test
	public void otherXmlIsSkipped() throws Exception {
		// Each round sends the non-event XML before the event, and the first report must still be
		// the event, so the non-event text produces no callback.
		assertEquals("UPDATE PRODUCT", publish("cps.other", null, "<list/>", EventProcessor.eventToXML(new Event(ActionType.UPDATE, "PRODUCT"))));
	}
}

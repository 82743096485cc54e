/*
 * Reads connection settings for the environment that the properties file names, opens a Connection
 * and prints three PRODUCT queries made through Service.getData, the last one returned as Product
 * objects. It then runs Service.startEventHandler on a daemon thread that feeds a queue. It
 * publishes an UPDATE event for PRODUCT to the same JMS topic and waits until that event comes
 * back, then closes the connection and exits. The listener thread and the publisher share the jms
 * settings map, so both use the same server, credentials and topic.
 */
import com.renvetro.cept.cps.client.Connection;
import com.renvetro.cept.cps.client.Service;
import com.renvetro.cept.cps.common.constant.ActionType;
import com.renvetro.cept.cps.common.constant.Constant;
import com.renvetro.cept.cps.jms.listener.JMSContextProperty;
import com.renvetro.cept.cps.notification.Event;
import com.renvetro.cept.cps.notification.EventProcessor;
import com.renvetro.cept.cps.util.PropertyLoader;
import com.tibco.tibjms.TibjmsConnectionFactory;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * Connects to the configuration platform server named in cps-example.properties, runs three
 * queries, receives one notification and closes.
 */
public class CpsClientExample {

	/**
	 * A row of PRODUCT; its fields are filled from the columns of the same name.
	 */
	public static class Product {
		public String name;
		public int qty;
		public BigDecimal price;
	}

	/**
	 * Runs the example.
	 * @param args not used
	 * @throws Exception on any failure
	 */
	public static void main(String[] args) throws Exception {
		PropertyLoader props = new PropertyLoader("cps-example.properties");
		String env = props.getProperty(Constant.ENVIRONMENT);
		Connection con = new Connection(props.getProperty(Constant.PROPRTY_SERVER_URL, env),
				props.getProperty(Constant.SERVER_USER_NAME, env), props.getProperty(Constant.SERVER_PASSWORD, env));
		System.out.println("Connection: " + con.getStatus());
		System.out.println("Fruit: " + Service.getData(con, "PRODUCT", Collections.singletonMap("CATEGORY", (Object) "FRUIT")));
		System.out.println("Categories: " + Service.getData(con, "PRODUCT", null, Arrays.asList("CATEGORY")));
		for (Product p : Service.getData(con, "PRODUCT", Product.class, null)) {
			System.out.println("Product: " + p.name + ", qty " + p.qty + ", price " + p.price);
		}

		Map<String, String> jms = new HashMap<String, String>();
		for (JMSContextProperty key : JMSContextProperty.values()) {
			// Each setting is looked up under its own name for the chosen environment, so the map
			// holds one entry per JMSContextProperty.
			jms.put(key.getName(), props.getProperty(key.getName(), env));
		}
		// The queue hands events from the listener thread to the main thread; poll below waits on
		// it.
		BlockingQueue<Event> events = new LinkedBlockingQueue<Event>();
		Thread listener = new Thread(() -> {
			try {
				// The handler returns 0 when the event is queued; an unbounded LinkedBlockingQueue
				// always accepts it, so 1 is never returned here.
				Service.startEventHandler(jms, event -> events.add(event) ? 0 : 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// As a daemon, the listener thread cannot keep the JVM running if startEventHandler never
		// returns.
		listener.setDaemon(true);
		listener.start();

		javax.jms.Connection publisher = new TibjmsConnectionFactory(jms.get("JMS_URL"), null, null)
				.createConnection(jms.get("JMS_USER_NAME"), jms.get("JMS_PASSWORD"));
		Session session = publisher.createSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageProducer producer = session.createProducer(session.createTopic(jms.get("JMS_TOPIC")));
		// The published message is the XML form of the same kind of Event that the listener is
		// expected to deliver back.
		String xml = EventProcessor.eventToXML(new Event(ActionType.UPDATE, "PRODUCT"));
		Event event = null;
		// A topic keeps nothing for later subscribers: publish until the listener has subscribed.
		for (int i = 0; i < 50 && event == null; i++) {
			producer.send(session.createTextMessage(xml));
			// poll returns null after 200 ms without an event, so 50 tries wait about 10 seconds
			// in all; copies published after the first one arrives stay in the queue unread.
			event = events.poll(200, TimeUnit.MILLISECONDS);
		}
		publisher.close();
		System.out.println("Notification: " + event.getAction() + " " + event.getTableName());

		con.close(con.getuId(), con.getSessionToken());
		System.out.println("Closed: " + con.getSessionToken());
		// Ends the process even while the listener thread is still inside startEventHandler.
		System.exit(0);
	}
}

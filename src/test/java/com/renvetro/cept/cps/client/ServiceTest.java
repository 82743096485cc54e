/*
 * Tests the client against a configuration server started once for the class, which serves a
 * PRODUCT table. They check login and closing, rejected credentials, row queries by condition map,
 * field list or built query, and conversion of rows into public-field classes. All tests share one
 * connection, so none of them closes it.
 */
package com.renvetro.cept.cps.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvetro.cept.cps.common.queryBuilder.ArgumentNullException;
import com.renvetro.cept.cps.common.queryBuilder.SimpleQueryFactory;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.cps.ConfigServer;

public class ServiceTest {

	private static ConfigServer server;
	private static String url;
	private static Connection con;

	/**
	 * Public fields are filled from columns by name; the types cover int, long, double, boolean,
	 * decimal, timestamp and date conversion.
	 */
	public static class Product {
		public String name;
		public int qty;
		public long stock;
		public double ratio;
		public boolean active;
		public BigDecimal price;
		public Timestamp created;
		public Date sold;
	}

	/**
	 * NAME holds text, so binding it to an int field must fail.
	 */
	public static class Mismatch {
		public int name;
	}

	@BeforeClass
	public static void start() throws Exception {
		server = ConfigServer.start(0, "tcp://localhost:0", null);
		// The URL is built from the port the running server reports, not from a fixed number.
		url = "http://localhost:" + server.getPort() + "/";
		con = new Connection(url, "admin", "secret");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Rows can come back in any order, so each row's string form goes into a TreeSet; the sorted
	 * set compares without regard to order and also merges identical rows.
	 */
	private static String sorted(List<Map<String, String>> rows) {
		TreeSet<String> set = new TreeSet<String>();
		for (Map<String, String> row : rows) {
			set.add(row.toString());
		}
		return set.toString();
	}

	@Test
	public void connectsAndCloses() throws Exception {
		assertEquals(Connection.ConnectionStatus.ESTABLISHED, con.getStatus());
		Connection other = new Connection(url, "admin", "secret");
		other.close(other.getuId(), other.getSessionToken());
		// After closing with its own user id and session token, a connection reports the token
		// CLOSED.
		assertEquals("CLOSED", other.getSessionToken());
	}

	@Test
	public void wrongPasswordGivesNoConnection() throws Exception {
		Connection wrong = new Connection(url, "admin", "wrong");
		assertEquals(Connection.ConnectionStatus.NOT_ESTABLISHED, wrong.getStatus());
		try {
			Service.getData(wrong, "PRODUCT", null);
			fail();
		} catch (ConnectionException expected) {
		}
		// the missing table is found before the unusable connection is tried
		try {
			Service.getData(wrong, (String) null, null);
			fail();
		} catch (ArgumentNullException expected) {
		}
	}

	@Test
	public void getsRows() throws Exception {
		List<Map<String, String>> rows = Service.getData(con, "PRODUCT", Collections.singletonMap("CATEGORY", (Object) "FRUIT"));
		// The two FRUIT names are compared as a set because the row order is not fixed.
		assertEquals("[Apple, Pear]", new TreeSet<String>(Arrays.asList(rows.get(0).get("NAME"), rows.get(1).get("NAME"))).toString());
		assertEquals(10, rows.get(0).size());
		// Projecting CATEGORY over all rows yields many identical maps; sorted merges them, so
		// each category appears once however many products share it.
		assertEquals("[{CATEGORY=FRUIT}, {CATEGORY=VEGETABLE}]", sorted(Service.getData(con, "PRODUCT", null, Arrays.asList("CATEGORY"))));
		Map<String, Object> two = new LinkedHashMap<String, Object>();
		two.put("CATEGORY", "VEGETABLE");
		two.put("ACTIVE", true);
		// Both conditions must hold, so only the VEGETABLE row that is also active is returned.
		assertEquals("[{NAME=Carrot}]", Service.getData(con, "PRODUCT", two, Arrays.asList("NAME")).toString());
		SimpleQueryFactory sqf = new SimpleQueryFactory("PRODUCT");
		sqf.addField("NAME");
		sqf.addField("QTY");
		sqf.addCondition("ID", 4);
		// A NULL column comes back as a null map value, not as an empty string.
		assertEquals("[{NAME=Leek, QTY=null}]", Service.getData(con, sqf.getSimpleQuery()).toString());
	}

	@Test
	public void getsTypedRows() throws Exception {
		// The expected text checks each conversion: 10000000000 is beyond int range, so stock
		// needs the long field, and the timestamp keeps its fractional part.
		Product p = Service.getData(con, "PRODUCT", Product.class, Collections.singletonMap("ID", (Object) 1)).get(0);
		assertEquals("Apple 10 10000000000 0.5 true 1.25 2024-01-02 03:04:05.0 2024-01-03",
				p.name + " " + p.qty + " " + p.stock + " " + p.ratio + " " + p.active + " " + p.price + " " + p.created + " " + p.sold);
		SimpleQueryFactory sqf = new SimpleQueryFactory("PRODUCT");
		sqf.addField("*");
		sqf.addCondition("ID", 4);
		p = Service.getData(con, Product.class, sqf.getSimpleQuery()).get(0);
		// With SELECT *, row 4's NULL QTY becomes 0 in the primitive int, while the null price and
		// date stay null.
		assertEquals("Leek 0 null null", p.name + " " + p.qty + " " + p.price + " " + p.sold);
		try {
			Service.getData(con, "PRODUCT", Mismatch.class, null);
			fail();
		} catch (SerializationException e) {
			// The message must name the column whose value could not be converted.
			assertTrue(e.getMessage().contains("NAME"));
		}
	}
}

/*
 * Stand-in for the configuration platform server and its JMS server, which can't be had.
 * It answers the client's HTTP calls (Authentication/Authenticate, Authentication/CloseConn/{uid},
 * GetData/ExecQuery) from an in-memory H2 database loaded from a SQL script, and runs an embedded
 * ActiveMQ broker for the notifications.
 * Run: java standin.cps.ConfigServer PORT BROKER_URL [SQL_SCRIPT]
 */
package standin.cps;

import com.renvetro.cept.cps.common.queryBuilder.Query;
import com.renvetro.cept.cps.common.queryBuilder.SQLGenerator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.codehaus.jackson.map.ObjectMapper;
import org.h2.tools.RunScript;

/**
 * The stand-in server: HTTP on a port, a JMS broker on a URL, users and data from a SQL script.
 */
public class ConfigServer {

    private interface Handler {
        String handle(HttpExchange ex) throws Exception;
    }

    private final Set<String> sessions = new HashSet<String>();
    private final ObjectMapper mapper = new ObjectMapper();
    private final Connection db;
    private final PrivateKey key;
    private final BrokerService broker = new BrokerService();
    private final String brokerUrl;
    private final HttpServer http;

    private ConfigServer(int port, String brokerUrl, String script) throws Exception {
        db = DriverManager.getConnection("jdbc:h2:mem:");
        try (Reader in = script == null
                ? new InputStreamReader(getClass().getResourceAsStream("data.sql"), StandardCharsets.UTF_8)
                : Files.newBufferedReader(Paths.get(script))) {
            RunScript.execute(db, in);
        }
        String pem = new String(getClass().getResourceAsStream("server-key.pem").readAllBytes(), StandardCharsets.US_ASCII);
        key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pem.replaceAll("-----[^-]*-----", ""))));
        broker.setPersistent(false);
        broker.setUseJmx(false);
        TransportConnector connector = broker.addConnector(brokerUrl);
        broker.start();
        this.brokerUrl = connector.getConnectUri().toString();
        http = HttpServer.create(new InetSocketAddress(port), 0);
        route("/Authentication/Authenticate", ex -> {
            if (!authenticated(ex)) {
                return "NOT_ESTABLISHED";
            }
            sessions.add(ex.getRequestHeaders().getFirst("UID"));
            return "ESTABLISHED";
        });
        route("/Authentication/CloseConn/", ex -> sessions.remove(
                ex.getRequestURI().getPath().substring("/Authentication/CloseConn/".length())) ? "CLOSED" : "NOT_ESTABLISHED");
        route("/GetData/ExecQuery", this::query);
        http.start();
    }

    /**
     * Starts the server.
     * @param port the HTTP port, 0 for a free one
     * @param brokerUrl the URL of the JMS broker, with port 0 for a free one
     * @param script the path of a SQL script, or null for the one beside this class
     * @return the running server
     * @throws Exception when it cannot start
     */
    public static ConfigServer start(int port, String brokerUrl, String script) throws Exception {
        return new ConfigServer(port, brokerUrl, script);
    }

    /**
     * Stops the HTTP server and the broker and drops the database.
     * @throws Exception when the broker fails to stop
     */
    public void stop() throws Exception {
        http.stop(0);
        broker.stop();
        broker.waitUntilStopped();
        db.close();
    }

    /**
     * @return the HTTP port
     */
    public int getPort() {
        return http.getAddress().getPort();
    }

    /**
     * @return the URL of the JMS broker, with its actual port
     */
    public String getBrokerUrl() {
        return brokerUrl;
    }

    /**
     * Runs the server until the process ends.
     * @param args the HTTP port, the broker URL (e.g. tcp://localhost:61616), optionally a SQL script path
     * @throws Exception when it cannot start
     */
    public static void main(String[] args) throws Exception {
        ConfigServer server = start(Integer.parseInt(args[0]), args[1], args.length > 2 ? args[2] : null);
        System.out.println("Configuration server on http://localhost:" + server.getPort() + "/, JMS broker on "
                + server.getBrokerUrl());
    }

    /** Replies with what the handler returns, or with status 500 and the exception. */
    private void route(String path, Handler handler) {
        http.createContext(path, ex -> {
            int status = 200;
            String body;
            try {
                body = handler.handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                body = e.toString();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** Whether the UID header and the decrypted PASSWORD header are those of a user. */
    private boolean authenticated(HttpExchange ex) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        String password = new String(cipher.doFinal(
                Base64.getDecoder().decode(ex.getRequestHeaders().getFirst("PASSWORD"))), StandardCharsets.UTF_8);
        try (PreparedStatement ps = db.prepareStatement("SELECT 1 FROM USERS WHERE UID = ? AND PASSWORD = ?")) {
            ps.setString(1, ex.getRequestHeaders().getFirst("UID"));
            ps.setString(2, password);
            return ps.executeQuery().next();
        }
    }

    /** Runs the Query of the QUERY header and returns its rows as a JSON array of objects. */
    private String query(HttpExchange ex) throws Exception {
        if (!authenticated(ex)) {
            throw new IllegalStateException("NOT_ESTABLISHED");
        }
        SQLGenerator gen = new SQLGenerator();
        String sql = gen.toSQL(mapper.readValue(ex.getRequestHeaders().getFirst("QUERY"), Query.class));
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < gen.getParameters().size(); i++) {
                ps.setObject(i + 1, gen.getParameters().get(i));
            }
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData meta = rs.getMetaData();
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            while (rs.next()) {
                Map<String, String> row = new LinkedHashMap<String, String>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i), rs.getString(i));
                }
                rows.add(row);
            }
            return mapper.writeValueAsString(rows);
        }
    }
}

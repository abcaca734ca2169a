/*
 * Stand-in for the app's backend (api.sample-host.example and demo.wheel-api.example), which
 * can't be had: an HTTPS server on 127.0.0.1:443 over an in-memory H2 database, run in the JVM
 * of the tests and of the start. stubs/hosts points both host names here; the certificate for
 * both is made by build/android.sh. It answers the requests of com.zentatix.tntn.DBase.DBase
 * (api=select, api=push) and the app's api=saveRechage and api=random.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.conscrypt.OpenSSLProvider;
import org.json.JSONArray;
import org.json.JSONObject;

public class BackendStub {

    public static final String DATABASE = "jdbc:h2:mem:tntn;DB_CLOSE_DELAY=-1";
    private static HttpsServer server;

    /**
     * Starts the server on a new database holding the schema and the sample data.
     */
    public static void start() throws Exception {
        try (Connection connection = DriverManager.getConnection(DATABASE);
             Statement statement = connection.createStatement()) {
            statement.execute("DROP ALL OBJECTS");
            statement.execute("RUNSCRIPT FROM 'classpath:/backend/schema.sql'");
            statement.execute("RUNSCRIPT FROM 'classpath:/backend/sample.sql'");
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS", new OpenSSLProvider());
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/web/", BackendStub::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange exchange) throws java.io.IOException {
        Map<String, List<String>> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.computeIfAbsent(URLDecoder.decode(kv[0], "UTF-8"), k -> new ArrayList<>())
                    .add(URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
        }
        String api = first(query, "api");
        int status = 200;
        String body;
        try (Connection connection = DriverManager.getConnection(DATABASE)) {
            body = answer(connection, api, query);
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The app's own api (random, saveRechage) names no charset: the app reads it as Latin-1
        exchange.getResponseHeaders().set("Content-Type", "application/json"
                + (api.equals("select") || api.equals("push") ? "; charset=utf-8" : ""));
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null ? null : values.get(0);
    }

    private static String answer(Connection connection, String api, Map<String, List<String>> query) throws Exception {
        List<String> columns = query.getOrDefault("c", Collections.emptyList());
        List<String> values = query.getOrDefault("v", Collections.emptyList());
        String table = first(query, "table");
        switch (api) {
            case "select": {
                // table, join condition, columns and column names are given SQL; the values are parameters
                StringBuilder sql = new StringBuilder("SELECT " + query.getOrDefault("cols", Collections.singletonList("*")).get(0) + " FROM " + table);
                if (query.containsKey("join")) {
                    sql.append(" JOIN ").append(first(query, "join")).append(" ON ").append(first(query, "on"));
                }
                for (int i = 0; i < columns.size(); i++) {
                    sql.append(i == 0 ? " WHERE " : " AND ").append(columns.get(i)).append(" = ?");
                }
                JSONArray rows = new JSONArray();
                try (ResultSet result = execute(connection, sql.toString(), values).executeQuery()) {
                    while (result.next()) {
                        JSONObject row = new JSONObject();
                        for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                            row.put(result.getMetaData().getColumnLabel(i).toLowerCase(), result.getObject(i));
                        }
                        rows.put(row);
                    }
                }
                return rows.toString();
            }
            case "push": {
                String sql = "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES ("
                        + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
                PreparedStatement insert = execute(connection, sql, values, "id");
                insert.executeUpdate();
                try (ResultSet key = insert.getGeneratedKeys()) {
                    key.next();
                    return key.getString(1);
                }
            }
            case "saveRechage":
                execute(connection, "INSERT INTO DTN__RECHARGE (date, tel, mon, iduser) VALUES (?, ?, ?, ?)",
                        parameters(query, "date", "tel", "mon", "iduser")).executeUpdate();
                return "{\"success\":1}";
            case "random": {
                JSONArray labels = new JSONArray();
                try (ResultSet result = execute(connection, "SELECT i.label FROM DTN__ROUE_ITEM i"
                        + " JOIN DTN__GROUPE g ON i.id_roue = g.id_roues JOIN DTN__ANIMATEUR a ON a.id_groupe = g.id"
                        + " WHERE a.id = ? AND i.seq = ? ORDER BY i.id", parameters(query, "iduser", "seq")).executeQuery()) {
                    while (result.next()) {
                        labels.put(result.getString(1));
                    }
                }
                JSONObject master = new JSONObject().put("rcd", labels).put("rnd", 1 + new Random().nextInt(labels.length()));
                return new JSONObject().put("master", master).toString();
            }
            default:
                throw new IllegalArgumentException("unknown api " + api);
        }
    }

    private static List<String> parameters(Map<String, List<String>> query, String... names) {
        List<String> values = new ArrayList<>();
        for (String name : names) {
            values.add(first(query, name));
        }
        return values;
    }

    private static PreparedStatement execute(Connection connection, String sql, List<String> values, String... keys) throws Exception {
        PreparedStatement statement = keys.length > 0 ? connection.prepareStatement(sql, keys) : connection.prepareStatement(sql);
        for (int i = 0; i < values.size(); i++) {
            statement.setString(i + 1, values.get(i));
        }
        return statement;
    }
}

/*
 * Stand-in for the shop backend https://<host>/ONLINE_SHOP/gharpoch9254.php, which can't be had here.
 * An HTTPS server on 127.0.0.1:443 that runs the SQL the app POSTs in `username` on the local MariaDB
 * (database shop, made by stubs/db.sh) and answers as the app reads it: {"users":[...]} for a SELECT,
 * true or false for type Login, true after any other statement, an HTTP error when MariaDB rejects it.
 * Further form fields are bound in order to `?` placeholders.
 */
package stubs;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    static final String DB = "jdbc:mariadb://localhost:3306/shop";

    public static Connection db() throws SQLException {
        Properties p = new Properties();
        p.setProperty("user", "shop");
        p.setProperty("password", "shop");
        return new org.mariadb.jdbc.Driver().connect(DB, p);
    }

    public static HttpsServer start() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/backend.p12")) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/ONLINE_SHOP/gharpoch9254.php", Backend::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange ex) {
        String sql = null, type = null;
        List<String> values = new ArrayList<>();
        int code = 200;
        String answer;
        try (ex) {
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                String v = URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8);
                switch (URLDecoder.decode(kv[0], StandardCharsets.UTF_8)) {
                    case "username": sql = v; break;
                    case "type": type = v; break;
                    default: values.add(v);
                }
            }
            try (Connection c = db(); PreparedStatement st = c.prepareStatement(sql)) {
                for (int i = 0; i < values.size(); i++) st.setString(i + 1, values.get(i));
                if (!st.execute()) answer = "true";
                else if ("Login".equals(type)) answer = String.valueOf(st.getResultSet().next());
                else answer = json(st.getResultSet());
            } catch (SQLException e) {
                code = 500;
                answer = e.getMessage();
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String json(ResultSet rs) throws SQLException {
        StringBuilder sb = new StringBuilder("{\"users\":[");
        ResultSetMetaData meta = rs.getMetaData();
        int n = meta.getColumnCount();
        for (boolean first = true; rs.next(); first = false) {
            sb.append(first ? "{" : ",{");
            for (int i = 1; i <= n; i++) {
                String v = rs.getString(i);
                sb.append(i > 1 ? "," : "").append(quote(meta.getColumnLabel(i))).append(':')
                        .append(v == null ? "null" : quote(v));
            }
            sb.append('}');
        }
        return sb.append("]}").toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}

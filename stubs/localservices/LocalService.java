package localservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in base: the HTTP server under the small working replacements of the services the app calls
 * (each subclass in this package replaces one). It listens on 127.0.0.1 only, on a free port, and
 * points the setting the app reads the service's base URL from (a system property) at itself.
 */
public abstract class LocalService {
    /** The system property the sign-in stand-in names its account in, as directedId|name. */
    protected static final String ACCOUNT_PROPERTY = "map.signin.account";
    private HttpServer server;

    /**
     * Starts the service and sets {@code urlProperty} to its base URL, e.g. http://127.0.0.1:40123.
     *
     * @return the base URL
     */
    public synchronized String start(String urlProperty) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(urlProperty, url);
        return url;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Answers one request; the exchange is closed afterwards.
     */
    protected abstract void handle(HttpExchange exchange) throws IOException;

    protected static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    protected static void reply(HttpExchange exchange, int status, String contentType, String body)
            throws IOException {
        reply(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    protected static void reply(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * @return the signed-in account (a bearer token is needed), or null after replying 401
     */
    protected static String signedInAccount(HttpExchange exchange) throws IOException {
        final String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        final String named = System.getProperty(ACCOUNT_PROPERTY, "").trim();
        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() == 7
                || named.isEmpty()) {
            reply(exchange, 401, "text/plain", "Not signed in");
            return null;
        }
        return named.split("\\|", 2)[0];
    }
}

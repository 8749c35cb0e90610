/*
 * Stand-in for the outside servers the app talks to (flight data, the app's own backend, weather,
 * places, news, rates, directions, static content), none of which can be reached here. One JDK HTTP
 * server on this machine: the app's UserPreferences.route() sends http(s)://host/path to
 * http://127.0.0.1:PORT/host/path, and the first path segment picks the handler of that host.
 * Start: java -cp target/classes:$(cat target/classpath.txt) standin.StandInServer [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {
    public static final int DEFAULT_PORT = 18089;

    /** Handlers by the host (with its port, if the URL names one) that the app's URL names. */
    static final Map<String, HttpHandler> HOSTS = new ConcurrentHashMap<>();

    public static void register(HttpHandler handler, String... hosts) {
        for (String host : hosts) {
            HOSTS.put(host, handler);
        }
    }

    public static HttpServer start(int port) throws IOException {
        registerAll();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandInServer::dispatch);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        return server;
    }

    /** Each part of the stand-in registers the hosts it answers for here. */
    static void registerAll() {
        register(new FlightDataStandIn(), "api.flightstats.com", "api.flightradar24.com", "203.0.113.10:9090", "www.airport-data.com");
        register(new WebContentStandIn(), WebContentStandIn.HOSTS);
        // Last: keeps any handler registered above for 203.0.113.1:81 for the paths outside /api, /media, /ws.
        BackendStandIn.registerAll();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("stand-in listening on 127.0.0.1:" + port);
    }

    static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String raw = exchange.getRequestURI().getRawPath();
            String rest = raw.startsWith("/") ? raw.substring(1) : raw;
            int slash = rest.indexOf('/');
            String host = slash < 0 ? rest : rest.substring(0, slash);
            HttpHandler handler = HOSTS.get(host);
            if (handler == null) {
                send(exchange, 404, "text/plain", "no stand-in for host " + host);
                return;
            }
            handler.handle(exchange);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** The path below the host segment, e.g. "/flex/flightstatus/rest/v2/json/...". */
    public static String path(HttpExchange exchange) {
        // Computed per request: HttpExchange attributes live in the shared HttpContext, so
        // concurrent requests would read each other's path.
        String rest = exchange.getRequestURI().getRawPath().substring(1);
        return rest.indexOf('/') < 0 ? "/" : rest.substring(rest.indexOf('/'));
    }

    /** Query parameters, then form-encoded body parameters. */
    public static Map<String, String> params(HttpExchange exchange, String body) {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body != null && type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(body, params);
        }
        return params;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    public static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        send(exchange, code, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

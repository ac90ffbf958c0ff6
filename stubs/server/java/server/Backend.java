package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own backend, which can't be had here: a small HTTPS server on
 * 127.0.0.1:443 (the code fixes https and port 443) that keeps its state in memory, starting from
 * the seed files beside it. Its certificate (server.p12) is self-signed for IP 127.0.0.1.
 * Each area registers its routes here; a route is a method and a path pattern whose groups the
 * handler reads. Legacy index.php calls are routed by their form field "function".
 */
public final class Backend {
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    private static final List<Route> routes = new CopyOnWriteArrayList<>();
    private static HttpsServer server;

    private Backend() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null)
            return;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Backend.class.getResourceAsStream("server.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        Accounts.register();
        Jobs.register();
        Trips.register();
        Bookings.register();
        Payments.register();
        Vouchers.register();
        Rewards.register();
        Support.register();
        Drivers.register();

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", Backend::serve);
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        https.start();
        server = https;
        log("listening on https://127.0.0.1:443");
    }

    /** Adds a route: method ("GET", "POST", ...) and a regular expression over the whole path. */
    public static void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** The server's log: standard output, prefixed, where SMS codes and resets are written. */
    public static void log(String line) {
        System.out.println("[backend] " + line);
    }

    private static void serve(HttpExchange exchange) {
        Reply reply;
        try {
            Call call = new Call(exchange);
            String path = call.path;
            if (path.equals("/gocatch/ws/index.php"))
                path += "/" + call.function();
            reply = null;
            for (Route route : routes) {
                Matcher matcher = route.path.matcher(path);
                if (route.method.equals(call.method) && matcher.matches()) {
                    call.matcher = matcher;
                    Accounts.noteState(call);
                    reply = route.handler.handle(call);
                    break;
                }
            }
            if (reply == null)
                reply = Reply.status(404, "No route for " + call.method + " " + path);
            log(call.method + " " + path + " -> " + reply.status);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        try {
            byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.getResponseHeaders().set("Cache-Control", "no-store");
            exchange.getResponseHeaders().set("Date", Reply.httpDate());
            for (Map.Entry<String, String> header : reply.headers.entrySet())
                exchange.getResponseHeaders().add(header.getKey(), header.getValue());
            exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            log("reply failed: " + e);
        } finally {
            exchange.close();
        }
    }

    /** A seed file beside the server, read as a JSON object. */
    static JsonObject seed(String file) throws IOException {
        try (Reader in = new InputStreamReader(Backend.class.getResourceAsStream(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** An empty JSON object, for short replies. */
    public static JsonObject object() {
        return new JsonObject();
    }
}

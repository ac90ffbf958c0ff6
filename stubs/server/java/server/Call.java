package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/** One request to the backend stand-in: its method, path, query, body and the caller's account. */
public final class Call {
    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final String body;
    private final HttpExchange exchange;
    private Map<String, String> form;
    private JsonObject json;
    Matcher matcher;

    Call(HttpExchange exchange) throws Exception {
        this.exchange = exchange;
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        query = decode(exchange.getRequestURI().getRawQuery());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(bytes);
        }
        body = bytes.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> decode(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty())
            return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** The path pattern's group n. */
    public String group(int n) {
        return matcher.group(n);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The legacy form's "function" field. */
    public String function() {
        return form().get("function");
    }

    public Map<String, String> form() {
        if (form == null)
            form = header("Content-Type") != null && header("Content-Type").startsWith("application/x-www-form-urlencoded")
                    ? decode(body) : new HashMap<>();
        return form;
    }

    /**
     * The request's data: the legacy form's "data" field, or the JSON body of the other calls;
     * empty when there is none.
     */
    public JsonObject json() {
        if (json == null) {
            String text = form().containsKey("data") ? form().get("data") : body;
            JsonElement parsed = text == null || text.trim().isEmpty() ? null : JsonParser.parseString(text);
            json = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        }
        return json;
    }

    /** A string field of the data, or null. */
    public String string(String key) {
        JsonElement value = json().get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** The session the call carries: the Authorization header "goCatch <id>", else data.sessionId. */
    public String session() {
        String authorization = header("Authorization");
        if (authorization != null && authorization.startsWith("goCatch ") && !authorization.endsWith(" null"))
            return authorization.substring("goCatch ".length());
        return string("sessionId");
    }

    /** The caller's account, or null when the session is unknown. */
    public Account account() {
        return Accounts.bySession(session());
    }
}

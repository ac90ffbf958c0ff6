package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

/** The backend stand-in's answer: the legacy envelope, plain JSON with a status, or text. */
public final class Reply {
    public final int status;
    public final String body;
    final String contentType;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int status, String body, String contentType) {
        this.status = status;
        this.body = body;
        this.contentType = contentType;
    }

    /** Legacy success: {result: true, data}. */
    public static Reply ok(JsonObject data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("result", true);
        envelope.add("data", data == null ? new JsonObject() : data);
        return json(200, envelope);
    }

    /** Legacy app error: HTTP 200 with result false and one of the codes the app maps. */
    public static Reply fail(int errorCode, String errorMessage) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("result", false);
        envelope.addProperty("errorCode", errorCode);
        envelope.addProperty("errorMessage", errorMessage);
        return json(200, envelope);
    }

    /** A v2 answer: plain JSON with its status. */
    public static Reply json(int status, JsonElement body) {
        return new Reply(status, body.toString(), "application/json; charset=utf-8");
    }

    /** A plain-text answer with its status (errors the app shows as text). */
    public static Reply status(int status, String text) {
        return new Reply(status, text == null ? "" : text, "text/plain; charset=utf-8");
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    static String httpDate() {
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
    }
}

package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backend stand-in's payment methods, kept per account with cash first; the seed accounts'
 * saved methods come from payments.json.
 */
public final class Payments {
    private static final Map<String, List<JsonObject>> methods = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger(100);

    private Payments() {
    }

    static void register() throws Exception {
        try (Reader in = new InputStreamReader(Payments.class.getResourceAsStream("payments.json"), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> seed : JsonParser.parseReader(in).getAsJsonObject().entrySet())
                for (JsonElement method : seed.getValue().getAsJsonArray())
                    add(seed.getKey(), method.getAsJsonObject());
        }
        Backend.route("POST", "/api/v1/payments", Payments::list);
    }

    /** The account's methods; a new account starts with cash alone. */
    public static List<JsonObject> of(Account account) {
        return methods.computeIfAbsent(account.id, id -> {
            List<JsonObject> list = new CopyOnWriteArrayList<>();
            JsonObject cash = new JsonObject();
            cash.addProperty("id", String.valueOf(nextId.getAndIncrement()));
            cash.addProperty("type", "CASH");
            cash.addProperty("presentation", "Cash");
            cash.addProperty("primaryUse", "PERSONAL");
            cash.addProperty("default?", true);
            list.add(cash);
            return list;
        });
    }

    /** Adds a method (type, presentation, primaryUse) to the account and gives it an id. */
    public static JsonObject add(String accountId, JsonObject method) {
        List<JsonObject> list = of(Accounts.byId(accountId));
        method.addProperty("id", String.valueOf(nextId.getAndIncrement()));
        if (!method.has("default?"))
            method.addProperty("default?", false);
        if (method.get("default?").getAsBoolean())
            list.forEach(m -> m.addProperty("default?", false));
        list.add(method);
        return method;
    }

    private static Reply list(Call call) {
        Account account = call.account();
        if (account == null)
            return Reply.fail(7031, "Your session has ended. Please log in again.");
        JsonArray array = new JsonArray();
        of(account).forEach(array::add);
        JsonObject data = new JsonObject();
        data.add("paymentMethods", array);
        return Reply.ok(data);
    }
}

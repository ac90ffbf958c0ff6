package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend stand-in's app version check, the preferences each account keeps ("hide-mobile" for
 * a passenger, "wants-bookings" for a driver) and the GoPoints a driver's dev options set.
 */
public final class Support {
    /** What the version check answers; a test may raise them. */
    public static volatile String version = "7.9.11";
    public static volatile String passengerMinVersion = "7.0.0";
    public static volatile String driverMinVersion = "7.0.0";

    private static final Map<String, JsonObject> preferences = new ConcurrentHashMap<>();
    private static final Map<String, Integer> goPoints = new ConcurrentHashMap<>();

    private Support() {
    }

    static void register() {
        Backend.route("POST", "/gocatch/ws/index.php/getVersion", Support::version);
        Backend.route("GET", "/api/v2/preference/([^/]+)/([^/]+)", Support::preference);
        Backend.route("PUT", "/api/v2/preference/([^/]+)", Support::updatePreferences);
        Backend.route("POST", "/gocatch/ws/gopoints.php", Accounts.loggedIn(Support::setGoPoints));
    }

    private static Reply version(Call call) {
        JsonObject data = new JsonObject();
        data.addProperty("version", version);
        data.addProperty("url", "market://details?id=com.pelverio.goCatch");
        data.addProperty("passengerMinVersion", passengerMinVersion);
        data.addProperty("driverMinVersion", driverMinVersion);
        return Reply.ok(data);
    }

    /** The account's stored preference, or null when it has none. */
    public static JsonElement preference(String accountId, String key) {
        return preferences.computeIfAbsent(accountId, id -> new JsonObject()).get(key);
    }

    /** The driver's GoPoints as last set, or null. */
    public static Integer goPoints(String accountId) {
        return goPoints.get(accountId);
    }

    /** Null when the session may use that account's path; else the refusal. */
    private static Reply refused(Call call, Account account) {
        if (account == null)
            return Reply.json(401, error("Your session has ended. Please log in again."));
        return account.id.equals(call.group(1)) ? null : Reply.json(403, error("Not your account."));
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error;
    }

    /** {key: value}, without the key when the account never set it. */
    private static Reply preference(Call call) {
        Account account = call.account();
        Reply refused = refused(call, account);
        if (refused != null)
            return refused;
        JsonObject body = new JsonObject();
        JsonElement value = preference(account.id, call.group(2));
        if (value != null)
            body.add(call.group(2), value);
        return Reply.json(200, body);
    }

    /** Stores each known boolean preference of the body; anything else is refused with 422. */
    private static Reply updatePreferences(Call call) {
        Account account = call.account();
        Reply refused = refused(call, account);
        if (refused != null)
            return refused;
        JsonObject body = call.json();
        for (Map.Entry<String, JsonElement> entry : body.entrySet())
            if (!entry.getKey().matches("hide-mobile|wants-bookings") || !entry.getValue().isJsonPrimitive()
                    || !entry.getValue().getAsJsonPrimitive().isBoolean())
                return Reply.json(422, error("Unknown preference " + entry.getKey()));
        JsonObject stored = preferences.computeIfAbsent(account.id, id -> new JsonObject());
        body.entrySet().forEach(e -> stored.add(e.getKey(), e.getValue()));
        Backend.log("preferences of account " + account.id + ": " + stored);
        return Reply.json(200, stored);
    }

    /** The dev options' GoPoints for a driver (legacy form, data.points). */
    private static Reply setGoPoints(Call call, Account account) {
        if (!account.role.equals("driver") || !call.json().has("points"))
            return Reply.fail(1, "Only a driver's points can be set.");
        goPoints.put(account.id, call.json().get("points").getAsInt());
        return Reply.ok(null);
    }
}

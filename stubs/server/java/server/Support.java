package server;

import com.google.gson.JsonObject;

/** The backend stand-in's app version check, preferences and settings. */
public final class Support {
    /** What the version check answers; a test may raise them. */
    public static volatile String version = "7.9.11";
    public static volatile String passengerMinVersion = "7.0.0";
    public static volatile String driverMinVersion = "7.0.0";

    private Support() {
    }

    static void register() {
        Backend.route("POST", "/gocatch/ws/index.php/getVersion", Support::version);
    }

    private static Reply version(Call call) {
        JsonObject data = new JsonObject();
        data.addProperty("version", version);
        data.addProperty("url", "market://details?id=com.pelverio.goCatch");
        data.addProperty("passengerMinVersion", passengerMinVersion);
        data.addProperty("driverMinVersion", driverMinVersion);
        return Reply.ok(data);
    }
}

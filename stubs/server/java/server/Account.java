package server;

import com.google.gson.JsonObject;

/** An account of the backend stand-in: its sign-in, its phone, and where it last was. */
public final class Account {
    public final String id;
    public final String role;
    public volatile String email;
    public volatile String password;
    public volatile String name;
    public volatile String mobile;
    public volatile boolean smsVerified;
    public volatile String fbToken;
    /** Extra fields from the seed (a driver's car, for one) and the device settings it sent. */
    public final JsonObject details = new JsonObject();
    public final JsonObject device = new JsonObject();
    /** From the X-Gocatch-State header of its last call, if any. */
    public volatile Double lat, lng;
    public volatile Boolean available;

    Account(String id, String role) {
        this.id = id;
        this.role = role;
    }

    public String firstName() {
        return name == null ? "" : name.split(" ")[0];
    }

    /** A driver's class of car (its details' vehicle-class); a taxi when none is given. */
    public String vehicleClass() {
        return details.has("vehicle-class") ? details.get("vehicle-class").getAsString() : "TAXI";
    }
}

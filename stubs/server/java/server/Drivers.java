package server;

/**
 * The backend stand-in's drivers' background location updates. The position and the availability
 * come in the X-Gocatch-State header, which every call notes on the caller's account.
 */
public final class Drivers {
    private Drivers() {
    }

    static void register() {
        Backend.route("PUT", "/api/v2/drivers/(\\d+)/background-location-update", call -> Jobs.known(call, () -> {
            Account driver = call.account();
            if (!driver.id.equals(call.group(1)) || call.header("X-Gocatch-State") == null)
                return Reply.status(422, "No location for this driver");
            Backend.log("driver " + driver.id + " at " + driver.lat + "," + driver.lng + (Boolean.TRUE.equals(driver.available) ? " available" : " unavailable"));
            return Reply.json(200, Backend.object());
        }));
    }
}

package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backend stand-in's advance bookings, kept per passenger with their states (active,
 * confirmed, cancelled) and times: the minimum booking fare, creating, listing and cancelling
 * them, the passengers' interest, and the driver's confirm, after which the passenger's state
 * context is "confirmed" with the booking. The app sends a pickup time without a zone: it is read
 * in this machine's zone, the device's here.
 */
public final class Bookings {
    /** Minimum booking fares in cents, by the vehicle class the app sends. */
    private static final Map<String, Integer> MINIMUM = Map.of("TAXI", 2500, "WAGON", 3000, "MAXI", 4000,
            "GOCAR", 2000, "PREMIUM_GOCAR", 4500, "PREMIUM_TAXI", 4500);
    private static final DateTimeFormatter RELEASE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    private static final Map<Integer, Booking> bookings = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger(7001);
    private static final Set<String> interested = ConcurrentHashMap.newKeySet();

    private static final class Booking {
        int id;
        final Account passenger;
        volatile String state = "active";
        ZonedDateTime pickupTime, releaseTime;
        volatile ZonedDateTime confirmationReleaseTime;
        JsonObject pickup, destination;
        String vehicleClass, tip, instructions;

        Booking(Account passenger) {
            this.passenger = passenger;
        }
    }

    private Bookings() {
    }

    static void register() {
        Backend.route("GET", "/api/v2/bookings/fare-estimation", call -> Jobs.known(call, () -> {
            Integer minimum = MINIMUM.get(String.valueOf(call.query.get("vehicle-class")));
            if (minimum == null)
                return Reply.status(422, "Unknown vehicle class.");
            JsonObject estimate = new JsonObject();
            estimate.addProperty("vehicle-class", call.query.get("vehicle-class"));
            estimate.addProperty("minimum", minimum);
            return Reply.json(200, estimate);
        }));
        Backend.route("POST", "/api/v2/bookings/?", Bookings::create);
        Backend.route("GET", "/api/v2/bookings/?", call -> Jobs.known(call, () -> {
            JsonArray list = new JsonArray();
            of(call.account()).forEach(booking -> list.add(json(booking)));
            JsonObject body = new JsonObject();
            body.add("bookings", list);
            body.add("potential-bookings", null);
            return Reply.json(200, body);
        }));
        Backend.route("PUT", "/api/v2/bookings/(\\d+)/cancel", call -> Jobs.known(call, () -> {
            Booking booking = bookings.get(Integer.parseInt(call.group(1)));
            if (booking == null || booking.passenger != call.account())
                return Reply.status(404, "No such booking.");
            if (!booking.state.equals("active") && !booking.state.equals("confirmed"))
                return Reply.status(422, "This booking can no longer be cancelled.");
            booking.state = "cancelled";
            Backend.log("booking " + booking.id + " cancelled");
            return Reply.json(200, json(booking));
        }));
        Backend.route("PUT", "/api/v2/bookings/(\\d+)/confirm", call -> Jobs.known(call, () -> {
            Booking booking = bookings.get(Integer.parseInt(call.group(1)));
            if (!call.account().role.equals("driver"))
                return Reply.status(403, "Only a driver confirms a booking.");
            if (booking == null || !booking.state.equals("active"))
                return Reply.status(422, "This booking can't be confirmed.");
            booking.state = "confirmed";
            booking.confirmationReleaseTime = ZonedDateTime.now(ZoneOffset.UTC);
            return Jobs.context(call.account());
        }));
        Backend.route("PUT", "/api/v2/booking-express-interest/([^/]+)", call -> Jobs.known(call, () -> {
            if (!call.account().id.equals(call.group(1)))
                return Reply.status(403, "Not your account.");
            interested.add(call.account().id);
            Backend.log("account " + call.account().id + " registered interest in advance bookings");
            JsonObject body = new JsonObject();
            body.addProperty("interested", true);
            return Reply.json(200, body);
        }));
    }

    /** The passenger's bookings that aren't cancelled, soonest first. */
    private static List<Booking> of(Account passenger) {
        List<Booking> list = new ArrayList<>();
        for (Booking booking : bookings.values())
            if (booking.passenger == passenger && !booking.state.equals("cancelled"))
                list.add(booking);
        list.sort(Comparator.comparing((Booking booking) -> booking.pickupTime));
        return list;
    }

    /** Adds the account's booking fields to its state context (a confirmed booking, its ids). */
    static void decorate(Account account, JsonObject context) {
        JsonArray ids = new JsonArray();
        for (Booking booking : of(account)) {
            ids.add(booking.id);
            if (booking.state.equals("confirmed") && !context.has("id")) {
                context.addProperty("state", "confirmed");
                context.add("booking", json(booking));
            }
        }
        context.add("booking-ids", ids);
    }

    private static Reply create(Call call) throws Exception {
        return Jobs.known(call, () -> {
            Account passenger = call.account();
            JsonObject body = call.json();
            Booking booking = new Booking(passenger);
            booking.pickup = Jobs.place(body.get("pickup"));
            if (booking.pickup == null)
                return Reply.status(422, "A pickup place is needed.");
            booking.destination = Jobs.place(body.get("destination"));
            try {
                booking.pickupTime = LocalDateTime.parse(call.string("pickup-time")).atZone(ZoneId.systemDefault());
            } catch (DateTimeParseException | NullPointerException e) {
                return Reply.status(422, "A pickup time is needed.");
            }
            if (!booking.pickupTime.isAfter(ZonedDateTime.now()))
                return Reply.status(422, "The pickup time has passed. Please choose a later time.");
            booking.vehicleClass = call.string("vehicle-class") == null ? "TAXI" : call.string("vehicle-class");
            if (!MINIMUM.containsKey(booking.vehicleClass))
                return Reply.status(422, "Unknown vehicle class.");
            // a saved method by its id, or a wallet's token
            JsonElement method = body.get("payment-method");
            JsonObject payment = method != null && method.isJsonObject() ? method.getAsJsonObject() : new JsonObject();
            String savedId = payment.has("id") ? payment.get("id").getAsString() : null;
            if (!payment.has("token") && Payments.of(passenger).stream().noneMatch(saved -> saved.get("id").getAsString().equals(savedId)))
                return Reply.status(422, "Please choose a payment method.");
            booking.tip = call.string("tip");
            booking.instructions = call.string("instructions");
            booking.releaseTime = ZonedDateTime.now(ZoneOffset.UTC);
            booking.id = nextId.getAndIncrement();
            bookings.put(booking.id, booking);
            Backend.log("booking " + booking.id + " created for account " + passenger.id + " at " + booking.pickupTime);
            return Reply.json(201, json(booking)).header("Location", "/api/v2/bookings/" + booking.id);
        });
    }

    /** A booking as the app's Booking reads it. */
    private static JsonObject json(Booking booking) {
        JsonObject json = new JsonObject();
        json.addProperty("id", booking.id);
        json.addProperty("state", booking.state);
        json.addProperty("vehicle-type", booking.vehicleClass);
        json.add("pickup", booking.pickup);
        if (booking.destination != null)
            json.add("destination", booking.destination);
        json.addProperty("pickup-time", DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(booking.pickupTime));
        json.addProperty("release-time", RELEASE.format(booking.releaseTime));
        if (booking.confirmationReleaseTime != null)
            json.addProperty("confirmation-release-time", RELEASE.format(booking.confirmationReleaseTime));
        if (booking.tip != null)
            json.addProperty("tip", booking.tip);
        json.addProperty("instructions", booking.instructions);
        return json;
    }
}

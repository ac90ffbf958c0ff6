package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backend stand-in's jobs: fare quotes from the rate cards, creation (and Hail & Pay), the
 * state polls that answer the caller's context with the taxis nearby, the passenger's cancel, and
 * the messages that ride on those answers (X-Gocatch-Messages).
 */
public final class Jobs {
    private static final Map<Integer, Job> jobs = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger(3001);
    private static final Map<Integer, JsonObject> messages = new ConcurrentHashMap<>();
    private static final Map<String, List<Integer>> unsent = new ConcurrentHashMap<>();
    private static final AtomicInteger nextMessage = new AtomicInteger(1);
    /** Each class's rate card (rate-cards.json): its id, flagfall and rate per km in cents. */
    private static final Map<String, JsonObject> rateCards = new ConcurrentHashMap<>();
    /** How far a taxi may be from the passenger's point to be listed. */
    private static final double NEARBY_KM = 10;

    private Jobs() {
    }

    static void register() throws Exception {
        Backend.seed("rate-cards.json").entrySet().forEach(e -> rateCards.put(e.getKey(), e.getValue().getAsJsonObject()));
        Backend.route("GET", "/api/v2/taxis", call -> signedIn(call, () -> context(call.account(), near(call))));
        Backend.route("GET", "/api/v2/jobs", call -> signedIn(call, () -> context(call.account())));
        Backend.route("GET", "/api/v2/jobs/(\\d+)/([a-z-]+)", call -> signedIn(call, () -> context(call.account())));
        Backend.route("POST", "/api/v2/jobs", Jobs::create);
        Backend.route("PUT", "/api/v2/jobs/(\\d+)/cancelled", Jobs::cancel);
        Backend.route("POST", "/api/v2/jobs/hailnpay", call -> known(call, () -> hailAndPay(call)));
        Backend.route("GET", "/api/v2/fare-estimation", call -> known(call, () -> fareEstimate(call)));
        Backend.route("GET", "/api/v2/setting/theme", call -> known(call, () -> Reply.json(200, new JsonObject())));
        Backend.route("GET", "/api/v2/message/(\\d+)", call -> {
            JsonObject message = messages.get(Integer.parseInt(call.group(1)));
            return message == null ? Reply.status(404, "No such message") : Reply.json(200, message);
        });
    }

    interface Answer {
        Reply get() throws Exception;
    }

    /** A v2 answer for a known session, else 401. */
    static Reply known(Call call, Answer answer) throws Exception {
        return call.account() == null ? Reply.status(401, "Unknown session") : answer.get();
    }

    /** A state answer for a known session (its messages in the header), else 401. */
    static Reply signedIn(Call call, Answer answer) throws Exception {
        return known(call, () -> {
            Reply reply = answer.get();
            List<Integer> ids = unsent.remove(call.account().id);
            return ids == null || ids.isEmpty() ? reply : reply.header("X-Gocatch-Messages", ids.toString());
        });
    }

    /** Queues a message for the account; it goes with that account's next state answer. */
    public static void message(Account account, String type, JsonObject data) {
        int id = nextMessage.getAndIncrement();
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.add("data", data == null ? new JsonObject() : data);
        messages.put(id, message);
        unsent.computeIfAbsent(account.id, a -> new CopyOnWriteArrayList<>()).add(id);
    }

    public static Job byId(int id) {
        return jobs.get(id);
    }

    public static Iterable<Job> all() {
        return jobs.values();
    }

    /** The passenger's job that isn't over yet, or the driver's current one; null if none. */
    public static Job current(Account account) {
        for (Job job : jobs.values())
            if (!job.closed && (job.passenger == account || job.driver == account && !job.state.equals("cancelled")))
                return job;
        return null;
    }

    /** The caller's context, as the state polls and the job actions answer it. */
    public static Reply context(Account account) {
        return context(account, null);
    }

    /** The same, with the nearby taxis around a point (lat, lng) when one is given. */
    static Reply context(Account account, double[] near) {
        Trips.dispatch(account);
        Job job = current(account);
        JsonObject context = job != null ? context(job) : new JsonObject();
        if (job == null && account.role.equals("driver")) {
            boolean available = account.available == null || account.available;
            JsonArray open = new JsonArray();
            if (available)
                for (Job offered : jobs.values())
                    if (offered.driver == null && offered.state.equals("created"))
                        open.add(context(offered));
            // An idle driver is available, or unavailable; open jobs are offered as scan-jobs.
            context.addProperty("state", !available ? "unavailable" : open.size() == 0 ? "available" : "scan-jobs");
            context.add("non-exclusive-jobs", open);
        } else if (job == null) {
            context.addProperty("state", "scan-taxis");
            context.add("taxis", taxis(near != null ? near : account.lat != null ? new double[]{account.lat, account.lng} : null));
        } else if (job.passenger == account && job.state.equals("cancelled")) {
            job.closed = true; // the passenger hears "cancelled" once
        }
        Bookings.decorate(account, context);
        return Reply.json(200, context);
    }

    /** The job's fields as the app's TripContext reads them. */
    public static JsonObject context(Job job) {
        JsonObject context = new JsonObject();
        context.addProperty("state", job.state);
        context.addProperty("id", job.id);
        if (job.origin != null)
            context.add("origin", job.origin);
        if (job.pickup != null)
            context.add("pickup", job.pickup);
        if (job.destination != null)
            context.add("destination", job.destination);
        context.addProperty("rate-card-id", job.rateCardId);
        context.addProperty("instructions", job.instructions);
        context.addProperty("vehicle-type", job.vehicleClass);
        context.addProperty("hail-and-pay", job.hailAndPay);
        if (job.paymentMethod != null && job.paymentMethod.has("id"))
            context.add("payment-method-id", job.paymentMethod.get("id"));
        if (job.driver != null)
            context.add("driver", driver(job.driver));
        job.extra.entrySet().forEach(e -> context.add(e.getKey(), e.getValue()));
        return context;
    }

    /** A driver as the trip screens read it: the account's car details and last position. */
    public static JsonObject driver(Account driver) {
        JsonObject json = driver.details.deepCopy();
        json.addProperty("driver-name", driver.name);
        json.addProperty("mobile-number", driver.mobile);
        if (driver.lat != null)
            json.add("location", location(driver));
        return json;
    }

    /** The account's last position, as {lat, lng}. */
    private static JsonObject location(Account account) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", account.lat);
        location.addProperty("lng", account.lng);
        return location;
    }

    /** The poll's point: its lat and lng parameters, or null. */
    private static double[] near(Call call) {
        String lat = call.query.get("lat"), lng = call.query.get("lng");
        return lat == null || lng == null ? null : new double[]{Double.parseDouble(lat), Double.parseDouble(lng)};
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(a));
    }

    /** Available drivers with a known position, within NEARBY_KM of the point if one is known. */
    private static JsonArray taxis(double[] near) {
        JsonArray taxis = new JsonArray();
        for (Account account : Accounts.all())
            if (account.role.equals("driver") && Boolean.TRUE.equals(account.available) && account.lat != null && current(account) == null
                    && (near == null || km(near[0], near[1], account.lat, account.lng) <= NEARBY_KM)) {
                JsonObject taxi = new JsonObject();
                taxi.addProperty("id", account.id);
                String vehicleClass = account.vehicleClass();
                taxi.addProperty("vehicle-class", vehicleClass.equals("TAXI") ? "STANDARD" : vehicleClass);
                taxi.add("location", location(account));
                taxis.add(taxi);
            }
        return taxis;
    }

    /**
     * A place as the app sends it (underscore address keys, location beside the address) in the
     * form it reads back: hyphenated keys and the location in both places.
     */
    public static JsonObject place(JsonElement sent) {
        if (sent == null || !sent.isJsonObject())
            return null;
        JsonObject in = sent.getAsJsonObject();
        JsonObject address = new JsonObject();
        JsonObject given = in.has("address") ? in.getAsJsonObject("address") : new JsonObject();
        given.entrySet().forEach(e -> address.add(e.getKey().replace('_', '-'), e.getValue()));
        JsonElement location = in.has("location") ? in.get("location") : address.get("location");
        if (location == null)
            return null;
        address.add("location", location);
        JsonObject place = new JsonObject();
        place.add("address", address);
        place.add("location", location);
        return place;
    }

    private static Reply create(Call call) throws Exception {
        return signedIn(call, () -> {
            Account passenger = call.account();
            JsonObject body = call.json();
            if (current(passenger) != null)
                return Reply.status(409, "You already have a ride on its way.");
            JsonObject pickup = place(body.get("pickup"));
            if (pickup == null)
                return Reply.status(422, "A pickup place is needed.");
            // No class is fixed-fare (VehicleClass.isFixedFare), so each ride needs a destination.
            JsonObject destination = place(body.get("destination"));
            if (destination == null)
                return Reply.status(422, "A destination is needed.");
            String vehicleClass = text(body, "vehicle-class", "TAXI");
            JsonObject method = method(passenger, body.get("payment-method"));
            // Cash won't do for the GoCar classes (ConfirmJobDialog.isPaymentMissing).
            if (method == null || vehicleClass.contains("GOCAR") && method.get("type").getAsString().equals("CASH"))
                return Reply.status(422, "A payment method is needed.");
            Job job = new Job(nextId.getAndIncrement(), passenger);
            job.pickup = pickup;
            job.origin = body.has("origin") ? place(body.get("origin")) : pickup;
            job.destination = destination;
            job.vehicleClass = vehicleClass;
            job.tip = text(body, "tip", "$0");
            job.instructions = text(body, "instructions", null);
            job.rateCardId = body.has("rate-card-id") && !body.get("rate-card-id").isJsonNull() ? body.get("rate-card-id").getAsInt() : null;
            job.paymentMethod = method;
            return created(job, context(job));
        });
    }

    /** Stores a new job and answers 201 with its context and the bare path of its state. */
    private static Reply created(Job job, JsonObject context) {
        jobs.put(job.id, job);
        Backend.log("job " + job.id + " created for account " + job.passenger.id + (job.hailAndPay ? " with driver " + job.driver.id : ""));
        context.add("payment-method-type", job.paymentMethod.get("type"));
        return Reply.json(201, context).header("Location", "/api/v2/jobs/" + job.id + "/created");
    }

    private static String text(JsonObject body, String key, String otherwise) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : otherwise;
    }

    /**
     * The payment method a request names: one of the account's saved methods by its id, or a
     * wallet's type with its token; null when it names neither.
     */
    private static JsonObject method(Account account, JsonElement sent) {
        if (sent == null || !sent.isJsonObject())
            return null;
        JsonObject given = sent.getAsJsonObject();
        if (given.has("id"))
            return Payments.find(account, given.get("id").getAsString());
        return text(given, "type", "").isEmpty() || text(given, "token", "").isEmpty() ? null : given;
    }

    /** A driver's mobile as typed ("0498 765 432") or in E.164, as its digits with the country code. */
    private static String digits(String mobile) {
        String digits = mobile == null ? "" : mobile.replaceAll("[^0-9]", "");
        return digits.startsWith("0") ? "61" + digits.substring(1) : digits;
    }

    /**
     * Hail & Pay: the passenger is in a driver's taxi already and pays in the app. The job is
     * bound to the driver with that mobile; an unknown mobile answers 500, for which the app
     * shows its own message.
     */
    private static Reply hailAndPay(Call call) {
        Account passenger = call.account();
        JsonObject body = call.json();
        Account driver = null;
        for (Account account : Accounts.all())
            if (account.role.equals("driver") && !digits(account.mobile).isEmpty() && digits(account.mobile).equals(digits(call.string("driver-mobile"))))
                driver = account;
        if (driver == null)
            return Reply.status(500, "No driver has that mobile number.");
        if (current(passenger) != null || current(driver) != null)
            return Reply.status(409, "That ride can't start now.");
        JsonObject method = method(passenger, body.get("payment-method"));
        if (method == null || method.get("type").getAsString().equals("CASH"))
            return Reply.status(422, "Hail & Pay needs a card or a wallet.");
        Job job = new Job(nextId.getAndIncrement(), passenger);
        job.pickup = job.origin = place(body.get("pickup"));
        job.destination = place(body.get("destination"));
        job.driver = driver;
        job.hailAndPay = true;
        job.vehicleClass = driver.vehicleClass();
        job.tip = "$0";
        job.paymentMethod = method;
        return created(job, context(job));
    }

    /**
     * A quote for the class between two points ("lat,lng"): the class's flagfall and its rate per
     * km over the great-circle distance, in cents, with the rate card's id.
     */
    private static Reply fareEstimate(Call call) {
        JsonObject card = rateCards.get(call.query.get("vehicle-class"));
        String[] from = call.query.getOrDefault("pickup", "").split(","), to = call.query.getOrDefault("destination", "").split(",");
        if (card == null || from.length != 2 || to.length != 2)
            return Reply.status(422, "A class, a pickup and a destination are needed.");
        double distance = km(Double.parseDouble(from[0]), Double.parseDouble(from[1]), Double.parseDouble(to[0]), Double.parseDouble(to[1]));
        int flagfall = card.get("flagfall").getAsInt(), perKm = card.get("per-km").getAsInt();
        long cents = Math.round(flagfall + perKm * distance);
        JsonObject quote = new JsonObject();
        quote.addProperty("rate-card-id", card.get("id").getAsInt());
        quote.addProperty("raw-amount", cents);
        quote.addProperty("amount", dollars(cents));
        quote.addProperty("range", dollars(cents * 9 / 10) + " - " + dollars(cents * 11 / 10));
        quote.addProperty("breakdown-html", String.format(Locale.ROOT, "Flagfall %s<br/>%.1f km at %s/km", dollars(flagfall), distance, dollars(perKm)));
        return Reply.json(200, quote);
    }

    private static String dollars(long cents) {
        return String.format(Locale.ROOT, "$%d.%02d", cents / 100, cents % 100);
    }

    private static Reply cancel(Call call) throws Exception {
        return signedIn(call, () -> {
            Job job = byId(Integer.parseInt(call.group(1)));
            if (job == null || job.passenger != call.account())
                return Reply.status(404, "No such job");
            if (job.state.equals("created"))
                job.state = "cancelled";
            return context(call.account());
        });
    }
}

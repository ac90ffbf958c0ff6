package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backend stand-in's jobs: creation, the state polls that answer the caller's context, the
 * passenger's cancel, and the messages that ride on those answers (X-Gocatch-Messages).
 */
public final class Jobs {
    private static final Map<Integer, Job> jobs = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger(3001);
    private static final Map<Integer, JsonObject> messages = new ConcurrentHashMap<>();
    private static final Map<String, List<Integer>> unsent = new ConcurrentHashMap<>();
    private static final AtomicInteger nextMessage = new AtomicInteger(1);

    private Jobs() {
    }

    static void register() {
        Backend.route("GET", "/api/v2/taxis", call -> signedIn(call, () -> context(call.account())));
        Backend.route("GET", "/api/v2/jobs", call -> signedIn(call, () -> context(call.account())));
        Backend.route("GET", "/api/v2/jobs/(\\d+)/([a-z-]+)", call -> signedIn(call, () -> context(call.account())));
        Backend.route("POST", "/api/v2/jobs", Jobs::create);
        Backend.route("PUT", "/api/v2/jobs/(\\d+)/cancelled", Jobs::cancel);
        Backend.route("GET", "/api/v2/message/(\\d+)", call -> {
            JsonObject message = messages.get(Integer.parseInt(call.group(1)));
            return message == null ? Reply.status(404, "No such message") : Reply.json(200, message);
        });
    }

    interface Answer {
        Reply get() throws Exception;
    }

    /** A state answer for a known session (its messages in the header), else 401. */
    static Reply signedIn(Call call, Answer answer) throws Exception {
        Account account = call.account();
        if (account == null)
            return Reply.status(401, "Unknown session");
        Reply reply = answer.get();
        List<Integer> ids = unsent.remove(account.id);
        return ids == null || ids.isEmpty() ? reply : reply.header("X-Gocatch-Messages", ids.toString());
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
            context.add("taxis", taxis());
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
        if (driver.lat != null) {
            JsonObject location = new JsonObject();
            location.addProperty("lat", driver.lat);
            location.addProperty("lng", driver.lng);
            json.add("location", location);
        }
        return json;
    }

    /** Available drivers with a known position. */
    private static JsonArray taxis() {
        JsonArray taxis = new JsonArray();
        for (Account account : Accounts.all())
            if (account.role.equals("driver") && Boolean.TRUE.equals(account.available) && account.lat != null && current(account) == null) {
                JsonObject taxi = new JsonObject();
                taxi.addProperty("id", account.id);
                String vehicleClass = account.details.has("vehicle-class") ? account.details.get("vehicle-class").getAsString() : "TAXI";
                taxi.addProperty("vehicle-class", vehicleClass.equals("TAXI") ? "STANDARD" : vehicleClass);
                JsonObject location = new JsonObject();
                location.addProperty("lat", account.lat);
                location.addProperty("lng", account.lng);
                taxi.add("location", location);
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
            Job job = new Job(nextId.getAndIncrement(), passenger);
            job.pickup = pickup;
            job.origin = body.has("origin") ? place(body.get("origin")) : pickup;
            job.destination = place(body.get("destination"));
            job.vehicleClass = body.has("vehicle-class") && !body.get("vehicle-class").isJsonNull() ? body.get("vehicle-class").getAsString() : "TAXI";
            job.tip = body.has("tip") && !body.get("tip").isJsonNull() ? body.get("tip").getAsString() : "$0";
            job.instructions = body.has("instructions") && !body.get("instructions").isJsonNull() ? body.get("instructions").getAsString() : null;
            job.rateCardId = body.has("rate-card-id") && !body.get("rate-card-id").isJsonNull() ? body.get("rate-card-id").getAsInt() : null;
            job.paymentMethod = body.has("payment-method") && body.get("payment-method").isJsonObject() ? body.getAsJsonObject("payment-method") : null;
            jobs.put(job.id, job);
            Backend.log("job " + job.id + " created for account " + passenger.id);
            JsonObject context = context(job);
            if (job.paymentMethod != null && job.paymentMethod.has("type"))
                context.add("payment-method-type", job.paymentMethod.get("type"));
            return Reply.json(201, context).header("Location", "/api/v2/jobs/" + job.id + "/created");
        });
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

package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The backend stand-in's trip, from a driver's acceptance to the passenger's feedback: the
 * driver's calls that move it (accepted, collected, delivered, no-show, requesting-payment), the
 * passenger's calls on the way (abandoned, destination, sos, job-notes, feedback), a job no driver
 * takes in time, and the messages the passenger hears of it. The driver's car and position are the
 * account's (its details and its last X-Gocatch-State); drive times are a straight line at city
 * speed.
 */
public final class Trips {
    /** Dispatch rounds, one a poll of the waiting passenger, before no driver is found. */
    static final int DISPATCH_ROUNDS = 10;
    /** City speed in metres a second. */
    private static final double SPEED = 10;
    /** The trip's states, numbered in this order in STATUS_CHANGED messages. */
    private static final List<String> STATES = Arrays.asList("created", "accepted", "collected", "delivered",
            "requesting-payment", "paid", "payment-failed", "abandoned", "no-show", "feedback");
    private static final List<String> REASONS = Arrays.asList("UNREQUIRED", "FAR_AWAY", "CANT_CONTACT", "OTHER");

    private Trips() {
    }

    /** What a call does to its job once it is found in a state it may leave: null, or a refusal. */
    interface Step {
        Reply apply(Job job, Call call);
    }

    static void register() {
        Backend.route("PUT", "/api/v2/jobs/(\\d+)/accepted", Trips::accept);
        Backend.route("PUT", "/api/v2/jobs/(\\d+)/collected", call -> onJob(call, true, (job, c) -> {
            job.extra.addProperty("pickup-time", time(0));
            arriving(job);
            return move(job, "collected", "You are on your way.");
        }, "accepted"));
        Backend.route("PUT", "/api/v2/jobs/(\\d+)/delivered", call -> onJob(call, true,
                (job, c) -> {
                    job.missingLocations = c.json().getAsJsonArray("missing-locations");
                    return move(job, "delivered", "You have arrived.");
                }, "collected"));
        Backend.route("PUT", "/api/v2/jobs/(\\d+)/no-show", call -> onJob(call, true, (job, c) -> {
            banner(job, "Your driver could not find you at the pickup.");
            return move(job, "no-show", "Your driver could not find you.");
        }, "accepted"));
        Backend.route("PUT", "/api/v2/jobs/(\\d+)/requesting-payment", call -> onJob(call, true, Trips::charge, "delivered"));
        Backend.route("PUT", "/api/v2/jobs/(\\d+)/abandoned", call -> onJob(call, false, (job, c) -> {
            if (!REASONS.contains(c.string("reason")))
                return Reply.status(422, "Please choose a reason.");
            banner(job, "You cancelled this trip.");
            job.state = "abandoned";
            return null;
        }, "accepted"));
        Backend.route("PUT", "/api/v2/jobs/(\\d+)/destination", call -> onJob(call, false, (job, c) -> {
            JsonObject destination = Jobs.place(c.json());
            if (destination == null)
                return Reply.status(422, "A destination needs a location.");
            job.destination = destination;
            if (job.state.equals("collected"))
                arriving(job);
            return null;
        }, "accepted", "collected"));
        Backend.route("POST", "/api/v2/jobs/(\\d+)/sos", call -> onJob(call, false, (job, c) -> {
            job.sos = true;
            Backend.log("SOS from account " + job.passenger.id + " on job " + job.id);
            return null;
        }, "accepted", "collected"));
        Backend.route("PUT", "/api/v2/jobs/(\\d+)/feedback", call -> onJob(call, false, (job, c) -> {
            job.feedback = c.json();
            job.state = "feedback";
            job.closed = true;
            return null;
        }, "paid", "abandoned", "no-show"));
        Backend.route("PUT", "/api/v1/accounts/(\\d+)/job-notes", Accounts.loggedIn(Trips::notes));
    }

    /**
     * One dispatch round for the passenger's waiting job, run as they poll: the last round tells
     * them no driver was found (DISPATCH_EXHAUSTED, fetched while the job still shows), and the
     * poll after it finds the job withdrawn, so they are back to scanning taxis.
     */
    static void dispatch(Account passenger) {
        Job job = Jobs.current(passenger);
        if (job == null || job.passenger != passenger || !job.state.equals("created") || job.hailAndPay)
            return;
        int round = ++job.dispatchRounds;
        if (round == DISPATCH_ROUNDS) {
            Jobs.message(passenger, "DISPATCH_EXHAUSTED", null);
        } else if (round > DISPATCH_ROUNDS) {
            job.state = "cancelled";
            job.closed = true;
            Backend.log("no driver took job " + job.id);
        }
    }

    /** The passenger paid the job (pay/{id}, Payments): one whose charge had failed moves on to paid. */
    public static void paid(String jobId) {
        Job job = Jobs.byId(Integer.parseInt(jobId));
        if (job.state.equals("payment-failed")) {
            job.extra.remove("passenger-failure-breakdown");
            move(job, "paid", "Thanks, your payment went through.");
        }
    }

    /** A call on a job by its driver or its passenger, in one of the given states; answers its context. */
    private static Reply onJob(Call call, boolean byDriver, Step step, String... from) throws Exception {
        return Jobs.signedIn(call, () -> {
            Account caller = call.account();
            Job job = Jobs.byId(Integer.parseInt(call.group(1)));
            if (job == null || (byDriver ? job.driver : job.passenger) != caller || job.closed)
                return Reply.status(404, "No such job");
            synchronized (job) {
                if (!Arrays.asList(from).contains(job.state))
                    return Reply.status(422, "This job is " + job.state + ".");
                Reply refused = step.apply(job, call);
                if (refused != null)
                    return refused;
            }
            return Jobs.context(caller);
        });
    }

    private static Reply accept(Call call) throws Exception {
        return Jobs.signedIn(call, () -> {
            Account driver = call.account();
            Job job = Jobs.byId(Integer.parseInt(call.group(1)));
            if (job == null || !driver.role.equals("driver") || job.closed)
                return Reply.status(404, "No such job");
            synchronized (job) {
                if (!job.state.equals("created") || job.driver != null && job.driver != driver) // Hail & Pay names its driver
                    return Reply.status(422, "This job has already been accepted by another driver.");
                job.driver = driver;
                Long seconds = seconds(driver, job.pickup);
                if (seconds != null)
                    job.extra.addProperty("remaining-drive-time", seconds);
                move(job, "accepted", driver.firstName() + " is on the way.");
            }
            JsonObject message = new JsonObject();
            message.addProperty("title", "Your driver is on the way");
            message.addProperty("message", String.format(Locale.ENGLISH, "%s is coming in a %s %s %s, plate %s.", driver.name,
                    detail(driver, "colour"), detail(driver, "make"), detail(driver, "model"), detail(driver, "taxi-number")));
            message.addProperty("severity", "low");
            Jobs.message(job.passenger, "INAPP_MESSAGE", message);
            return Jobs.context(driver);
        });
    }

    /**
     * The driver asks for the fare (cents) and the passenger is charged it with their incentive:
     * paid, or payment-failed with the breakdown of what is owed.
     */
    private static Reply charge(Job job, Call call) {
        String amount = call.string("amount");
        if (amount == null || !amount.matches("\\d+"))
            return Reply.status(422, "The fare is an amount in cents.");
        long fare = Long.parseLong(amount), incentive = cents(job.tip), total = fare + incentive;
        JsonObject breakdown = new JsonObject();
        breakdown.addProperty("total", total);
        job.extra.add("passenger-breakdown-obj", breakdown);
        job.state = "requesting-payment";
        String refused = refusal(job);
        if (refused == null)
            return move(job, "paid", "Thanks, your payment went through.");
        job.extra.addProperty("passenger-failure-breakdown", String.format(Locale.ENGLISH,
                "<p>Fare: $%.2f</p><p>Driver incentive: $%.2f</p><p><b>Total: $%.2f</b></p><p>%s</p>",
                fare / 100.0, incentive / 100.0, total / 100.0, refused));
        return move(job, "payment-failed", "Your payment did not go through.");
    }

    /**
     * Why the job can't be charged, or null when it is: through the passenger's method that the
     * job names (else their default) at the card gateway, or the wallet's own token.
     */
    private static String refusal(Job job) {
        if (job.paymentMethod != null && job.paymentMethod.has("token") && !job.paymentMethod.get("token").getAsString().isEmpty())
            return null;
        JsonElement named = job.paymentMethod == null ? null : job.paymentMethod.get("id");
        String methodId = named == null ? null : named.getAsString();
        for (JsonObject saved : Payments.of(job.passenger))
            if (methodId == null && saved.get("default?").getAsBoolean())
                methodId = saved.get("id").getAsString();
        return Payments.pay(job.passenger, methodId, String.valueOf(job.id));
    }

    private static Reply notes(Call call, Account account) {
        String jobId = call.string("jobId");
        Job job = jobId == null || !jobId.matches("\\d+") ? null : Jobs.byId(Integer.parseInt(jobId));
        if (!account.id.equals(call.group(1)) || job == null || job.passenger != account || job.closed)
            return Reply.fail(1, "There is no such trip.");
        job.extra.addProperty("trip-notes", call.string("content"));
        return Reply.ok(null);
    }

    /** Moves the job on and tells its passenger (STATUS_CHANGED); null, for a step's answer. */
    private static Reply move(Job job, String state, String text) {
        JsonObject change = new JsonObject();
        change.addProperty("message", text);
        change.addProperty("old-status", String.valueOf(STATES.indexOf(job.state)));
        change.addProperty("status", String.valueOf(STATES.indexOf(state)));
        job.state = state;
        Jobs.message(job.passenger, "STATUS_CHANGED", change);
        Backend.log("job " + job.id + " " + state);
        return null;
    }

    private static void banner(Job job, String text) {
        JsonObject banners = new JsonObject();
        banners.addProperty("passenger", text);
        job.extra.add("feedback-banners", banners);
    }

    /** When the car should be at the destination, from the driver's position; unknown without both. */
    private static void arriving(Job job) {
        Long seconds = seconds(job.driver, job.destination);
        if (seconds == null)
            job.extra.remove("arriving-time");
        else
            job.extra.addProperty("arriving-time", time(seconds));
    }

    private static String time(long secondsFromNow) {
        return ZonedDateTime.now(ZoneOffset.UTC).plusSeconds(secondsFromNow).truncatedTo(ChronoUnit.SECONDS)
                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    /** The straight-line drive from the driver to the place, in seconds; null without both. */
    private static Long seconds(Account driver, JsonObject place) {
        if (driver == null || driver.lat == null || place == null || !place.has("location"))
            return null;
        JsonObject to = place.getAsJsonObject("location");
        double lat1 = Math.toRadians(driver.lat), lat2 = Math.toRadians(to.get("lat").getAsDouble());
        double dLat = lat2 - lat1, dLng = Math.toRadians(to.get("lng").getAsDouble() - driver.lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)) / SPEED);
    }

    /** "$5.00" as cents; 0 when there is none. */
    private static long cents(String dollars) {
        String digits = dollars == null ? "" : dollars.replaceAll("[^0-9.]", "");
        return digits.isEmpty() ? 0 : Math.round(Double.parseDouble(digits) * 100);
    }

    private static String detail(Account account, String key) {
        return account.details.has(key) ? account.details.get(key).getAsString() : "";
    }
}

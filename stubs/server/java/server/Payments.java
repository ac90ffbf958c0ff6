package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backend stand-in's payment methods, kept per account with cash first; the seed accounts'
 * saved methods come from payments.json. Cards come in as a Stripe token or as eWAY-encrypted
 * fields, PayPal as a future-payment authorization. Charging a saved method for a trip goes to
 * the card gateway, a billing service: it declines unless a test's own call to
 * {@link #setAccepting(boolean)} lets it charge.
 */
public final class Payments {
    private static final Map<String, List<JsonObject>> methods = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger(100);
    private static volatile boolean accepting;

    private Payments() {
    }

    static void register() throws Exception {
        for (Map.Entry<String, JsonElement> seed : Backend.seed("payments.json").entrySet())
            for (JsonElement method : seed.getValue().getAsJsonArray())
                add(seed.getKey(), method.getAsJsonObject());
        Backend.route("POST", "/api/v1/payments", Payments::list);
        Backend.route("POST", "/api/v1/payments/set-primary/([^/]+)", Accounts.loggedIn(Payments::setPrimary));
        Backend.route("POST", "/api/v1/payments/remove/([^/]+)", Accounts.loggedIn(Payments::remove));
        Backend.route("POST", "/api/v1/payments/add-stripe", Accounts.loggedIn(Payments::addStripe));
        Backend.route("POST", "/api/v1/payments/add-eway", Accounts.loggedIn(Payments::addEway));
        Backend.route("POST", "/api/v1/payments/add-paypal", Accounts.loggedIn(Payments::addPaypal));
        Backend.route("POST", "/api/v1/payments/pay/([^/]+)", Accounts.loggedIn((call, account) -> {
            String refused = pay(account, call.group(1), call.string("jobId"));
            return refused == null ? Reply.ok(null) : Reply.fail(1, refused);
        }));
    }

    /** For tests only: whether the card gateway charges (it declines otherwise). */
    public static void setAccepting(boolean accept) {
        accepting = accept;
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

    /** The account's method with that id, or null. */
    static JsonObject find(Account account, String id) {
        for (JsonObject method : of(account))
            if (method.get("id").getAsString().equals(id))
                return method;
        return null;
    }

    /**
     * Charges the account's method for its job: null when it is paid, else why not. The trip side
     * calls this for the charge at the end of a trip; a trip whose payment failed and is paid here
     * goes on to "paid".
     */
    public static String pay(Account account, String methodId, String jobId) {
        JsonObject method = find(account, methodId);
        if (method == null)
            return "This payment method is not on your account.";
        if ("CASH".equals(method.get("type").getAsString()))
            return "Cash is paid to the driver.";
        Job job = jobId == null || !jobId.matches("\\d{1,9}") ? null : Jobs.byId(Integer.parseInt(jobId));
        if (job == null || job.passenger != account)
            return "There is no trip to pay for.";
        if (!accepting)
            return "Your payment was declined. Please try another payment method.";
        Backend.log("job " + jobId + " paid with payment method " + methodId);
        Trips.paid(jobId);
        return null;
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

    private static Reply setPrimary(Call call, Account account) {
        JsonObject method = find(account, call.group(1));
        if (method == null)
            return Reply.fail(1, "This payment method is not on your account.");
        of(account).forEach(m -> m.addProperty("default?", m == method));
        return Reply.ok(null);
    }

    /** Cash stays; removing the primary method makes cash primary. */
    private static Reply remove(Call call, Account account) {
        JsonObject method = find(account, call.group(1));
        if (method == null || "CASH".equals(method.get("type").getAsString()))
            return Reply.fail(1, "This payment method cannot be removed.");
        List<JsonObject> list = of(account);
        list.remove(method);
        if (method.get("default?").getAsBoolean())
            list.get(0).addProperty("default?", true);
        return Reply.ok(null);
    }

    /** A new method becomes the primary one. */
    private static Reply added(Account account, String type, String presentation, String primaryUse) {
        JsonObject method = new JsonObject();
        method.addProperty("type", type);
        method.addProperty("presentation", presentation);
        method.addProperty("primaryUse", "BUSINESS".equals(primaryUse) ? "BUSINESS" : "PERSONAL");
        method.addProperty("default?", true);
        add(account.id, method);
        return Reply.ok(null);
    }

    private static Reply addStripe(Call call, Account account) {
        String token = call.string("stripe-token");
        if (token == null || !token.startsWith("tok_"))
            return Reply.fail(1, "The card could not be verified.");
        String presentation = call.string("presentation");
        return added(account, "STRIPE_CREDIT_CARD", presentation == null ? "CARD" : presentation, call.string("primaryUse"));
    }

    /**
     * The eWAY gateway takes the card in fields its client SDK encrypted ("eCrypted:" and the
     * value) and keeps the masked number: the first six and last four digits.
     */
    private static Reply addEway(Call call, Account account) {
        String number = decrypt(call.string("number"));
        String cvn = decrypt(call.string("cvn"));
        String month = call.string("expiry_month");
        String year = call.string("expiry_year");
        if (number == null || !number.matches("\\d{12,19}") || cvn == null || !cvn.matches("\\d{3,4}")
                || month == null || !month.matches("0?[1-9]|1[0-2]") || year == null || !year.matches("\\d{2}|\\d{4}")
                || call.string("first_name") == null || call.string("first_name").isEmpty())
            return Reply.fail(1, "Please check your card details.");
        String masked = number.substring(0, 6) + "X".repeat(number.length() - 10) + number.substring(number.length() - 4);
        return added(account, "CREDIT_CARD", masked, call.string("primary-use"));
    }

    private static String decrypt(String field) {
        if (field == null || !field.startsWith("eCrypted:"))
            return null;
        try {
            return new String(Base64.getDecoder().decode(field.substring("eCrypted:".length())), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Reply addPaypal(Call call, Account account) {
        String code = call.string("authCode");
        if (code == null || code.isEmpty() || call.string("paymentCorrelationId") == null)
            return Reply.fail(1, "PayPal did not authorise this app.");
        return added(account, "PAYPAL", "PayPal", "PERSONAL");
    }
}

package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The backend stand-in's membership, GoPoints, GoCoins, the shop and purchases (the v2
 * /api/v2/membership calls). The membership levels with their benefits, the shop items and the
 * seed accounts' histories come from rewards.json; an account's points and coins are the sums of
 * its histories. Dates are ISO zoned date-times with an offset.
 */
public final class Rewards {
    /** One account's rewards: its level (0 for none), until when it runs, and its histories, newest first. */
    private static final class Ledger {
        int level;
        ZonedDateTime validUntil;
        boolean cancelled;
        final List<JsonObject> points = new ArrayList<>();
        final List<JsonObject> coins = new ArrayList<>();
        final List<JsonObject> purchases = new ArrayList<>();
    }

    private interface Action {
        Reply run(Call call, Account account, Ledger ledger);
    }

    private static JsonObject seed;
    private static final Map<String, Ledger> ledgers = new ConcurrentHashMap<>();
    private static final AtomicLong nextPurchase = new AtomicLong(1);

    private Rewards() {
    }

    static void register() throws Exception {
        seed = Backend.seed("rewards.json");
        String base = "/api/v2/membership";
        route("GET", base + "/details", Rewards::details);
        route("GET", base, (call, account, ledger) -> Reply.json(200, levels(null)));
        route("POST", base, Rewards::join);
        route("DELETE", base, (call, account, ledger) -> renewal(call, ledger, true));
        route("PUT", base, (call, account, ledger) -> renewal(call, ledger, false));
        route("GET", base + "/retail", (call, account, ledger) -> Reply.json(200, seed.get("shop")));
        route("POST", base + "/retail/(\\d+)", Rewards::purchase);
        route("GET", base + "/gopoints/history", (call, account, ledger) -> Reply.json(200, array(ledger.points)));
        route("GET", base + "/gocoins/history", (call, account, ledger) -> Reply.json(200, array(ledger.coins)));
        route("GET", base + "/gocoins/purchase/history", (call, account, ledger) -> Reply.json(200, array(ledger.purchases)));
        route("POST", base + "/gocoins/purchase/history/(\\d+)", Rewards::receipt);
    }

    /** Forgets every account's rewards: each starts again from the seed (tests begin here). */
    public static void reset() {
        ledgers.clear();
    }

    private static void route(String method, String path, Action action) {
        Backend.route(method, path, call -> {
            Account account = call.account();
            if (account == null)
                return Reply.status(401, "Your session has ended. Please log in again.");
            Ledger ledger = ledgers.computeIfAbsent(account.id, Rewards::seeded);
            synchronized (ledger) {
                lapse(ledger);
                return action.run(call, account, ledger);
            }
        });
    }

    private static Ledger seeded(String accountId) {
        Ledger ledger = new Ledger();
        JsonObject accounts = seed.getAsJsonObject("accounts");
        if (accounts.has(accountId)) {
            JsonObject start = accounts.getAsJsonObject(accountId);
            start.getAsJsonArray("gopoints").forEach(e -> ledger.points.add(e.getAsJsonObject().deepCopy()));
            start.getAsJsonArray("gocoins").forEach(e -> ledger.coins.add(e.getAsJsonObject().deepCopy()));
            for (JsonElement e : start.getAsJsonArray("purchases")) {
                JsonObject purchase = e.getAsJsonObject().deepCopy();
                purchase.addProperty("id", nextPurchase.getAndIncrement());
                ledger.purchases.add(purchase);
            }
        }
        return ledger;
    }

    /** A membership past its date renews for a year, unless it was cancelled: then it ends. */
    private static void lapse(Ledger ledger) {
        while (ledger.level > 0 && now().isAfter(ledger.validUntil)) {
            if (ledger.cancelled)
                ledger.level = 0;
            else
                ledger.validUntil = ledger.validUntil.plusYears(1);
        }
    }

    private static ZonedDateTime now() {
        return ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS);
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    private static JsonObject entry(Number value, String comment) {
        JsonObject entry = new JsonObject();
        entry.addProperty("value", value);
        entry.addProperty("comment", comment);
        entry.addProperty("datetime", DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(now()));
        return entry;
    }

    private static double sum(List<JsonObject> history) {
        return history.stream().mapToDouble(e -> e.get("value").getAsDouble()).sum();
    }

    /** The levels as {membership: {level, benefits}}; with a ledger, only its own level, with its date. */
    private static JsonArray levels(Ledger ledger) {
        JsonArray all = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("levels")) {
            JsonObject level = element.getAsJsonObject().deepCopy();
            if (ledger != null && level.get("id").getAsInt() != ledger.level)
                continue;
            JsonObject membership = new JsonObject();
            membership.add("benefits", level.remove("benefits"));
            if (ledger != null)
                level.addProperty("valid-date", DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(ledger.validUntil));
            membership.add("level", level);
            JsonObject wrapped = new JsonObject();
            wrapped.add("membership", membership);
            all.add(wrapped);
        }
        return all;
    }

    private static Reply details(Call call, Account account, Ledger ledger) {
        JsonObject details = new JsonObject();
        if (ledger.level > 0)
            details = levels(ledger).get(0).getAsJsonObject();
        JsonObject balances = new JsonObject();
        balances.addProperty("gopoints", (long) sum(ledger.points));
        balances.addProperty("gocoins", sum(ledger.coins));
        details.add("gopoints", balances);
        return Reply.json(200, details);
    }

    private static int level(Call call) {
        JsonElement level = call.json().get("level");
        return level == null || !level.isJsonPrimitive() ? -1 : level.getAsInt();
    }

    /** Sign-up for a level: a year's membership from now, renewing until it is cancelled. */
    private static Reply join(Call call, Account account, Ledger ledger) {
        int level = level(call);
        boolean known = false;
        for (JsonElement element : seed.getAsJsonArray("levels"))
            known |= element.getAsJsonObject().get("id").getAsInt() == level;
        if (!known)
            return Reply.status(422, "There is no such membership level.");
        if (ledger.level > 0)
            return Reply.status(422, "You are a member already.");
        ledger.level = level;
        ledger.validUntil = now().plusYears(1);
        ledger.cancelled = false;
        Backend.log("account " + account.id + " joined membership level " + level + " until " + ledger.validUntil);
        return Reply.json(201, levels(ledger).get(0));
    }

    /** Cancel (it runs to its date, then ends) or re-activate (it renews again) the caller's level. */
    private static Reply renewal(Call call, Ledger ledger, boolean cancel) {
        if (ledger.level == 0 || ledger.level != level(call))
            return Reply.status(422, "You have no membership of this level.");
        ledger.cancelled = cancel;
        return Reply.json(200, levels(ledger).get(0));
    }

    private static Reply purchase(Call call, Account account, Ledger ledger) {
        JsonObject item = null;
        for (JsonElement element : seed.getAsJsonArray("shop"))
            if (element.getAsJsonObject().get("id").getAsString().equals(call.group(1)))
                item = element.getAsJsonObject();
        if (item == null)
            return Reply.status(404, "There is no such shop item.");
        double balance = sum(ledger.coins);
        double price = item.get("price").getAsDouble();
        String title = item.get("title").getAsString();
        JsonObject details = new JsonObject();
        details.addProperty("balance", balance);
        details.addProperty("price", price);
        JsonObject result = new JsonObject();
        if (balance < price) {
            result.addProperty("error", "Your balance of GoCoins is too low for " + title + ".");
            details.addProperty("new-balance", balance);
        } else {
            ledger.coins.add(0, entry(-price, title));
            JsonObject purchase = entry(price, title);
            purchase.addProperty("id", nextPurchase.getAndIncrement());
            ledger.purchases.add(0, purchase);
            details.addProperty("new-balance", balance - price);
            Backend.log("account " + account.id + " bought " + title + "; confirmation e-mailed to " + account.email);
        }
        result.add("details", details);
        JsonObject reply = new JsonObject();
        reply.add("transaction-result", result);
        return Reply.json(200, reply);
    }

    private static Reply receipt(Call call, Account account, Ledger ledger) {
        for (JsonObject purchase : ledger.purchases)
            if (purchase.get("id").getAsString().equals(call.group(1))) {
                Backend.log("receipt for purchase " + call.group(1) + " e-mailed to " + account.email);
                return Reply.json(200, new JsonObject());
            }
        return Reply.status(404, "There is no such purchase.");
    }
}

package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The backend stand-in's vouchers and the ledger. The vouchers come from vouchers.json (code,
 * amount in cents, single use); a single-use voucher is redeemed once in all, any other once per
 * account. Each account keeps a ledger of its credits, the last entry holding the balance.
 */
public final class Vouchers {
    private static final Map<String, JsonObject> vouchers = new ConcurrentHashMap<>();
    /** Voucher code to the ids of the accounts that redeemed it. */
    private static final Map<String, Set<String>> redeemed = new ConcurrentHashMap<>();
    private static final Map<String, List<JsonObject>> ledgers = new ConcurrentHashMap<>();

    private Vouchers() {
    }

    static void register() throws Exception {
        for (JsonElement voucher : Backend.seed("vouchers.json").getAsJsonArray("vouchers"))
            vouchers.put(voucher.getAsJsonObject().get("code").getAsString().toUpperCase(Locale.ROOT), voucher.getAsJsonObject());
        Backend.route("POST", "/(passenger|driver)/ledger/balance", Accounts.loggedIn(Vouchers::balance));
        Backend.route("POST", "/voucher/redeem", Accounts.loggedIn(Vouchers::redeem));
    }

    /** The account's balance in cents: the running balance of its last ledger entry. */
    public static int balance(Account account) {
        List<JsonObject> ledger = ledgers.get(account.id);
        return ledger == null || ledger.isEmpty() ? 0 : ledger.get(ledger.size() - 1).get("runningBalance").getAsInt();
    }

    /** Redeems the code for the account: the new ledger entry, or the refusal. */
    private static synchronized Reply apply(Account account, String code) {
        JsonObject voucher = code == null ? null : vouchers.get(code.trim().toUpperCase(Locale.ROOT));
        if (voucher == null)
            return Reply.fail(8006, code == null || code.trim().isEmpty() ? "Please enter a voucher code." : "This voucher code is not valid.");
        String name = voucher.get("code").getAsString();
        Set<String> users = redeemed.computeIfAbsent(name, c -> ConcurrentHashMap.newKeySet());
        if (users.contains(account.id) || voucher.get("singleUse").getAsBoolean() && !users.isEmpty())
            return Reply.fail(8007, "This voucher has already been used.");
        users.add(account.id);
        int credit = voucher.get("amount").getAsInt();
        JsonObject entry = new JsonObject();
        entry.addProperty("credit", credit);
        entry.addProperty("runningBalance", balance(account) + credit);
        entry.addProperty("smoothOperator", name);
        ledgers.computeIfAbsent(account.id, id -> new CopyOnWriteArrayList<>()).add(entry);
        Backend.log("voucher " + name + " credited " + credit + " to account " + account.id);
        JsonObject data = new JsonObject();
        data.add("ledger", entry);
        return Reply.ok(data);
    }

    private static Reply balance(Call call, Account account) {
        JsonObject data = new JsonObject();
        data.addProperty("balance", balance(account));
        return Reply.ok(data);
    }

    private static Reply redeem(Call call, Account account) {
        return apply(account, call.string("name"));
    }

    /** Applies the voucher given at sign-up to the new account, as a redemption would. */
    static void onSignUp(Account account, String code) {
        Backend.log("sign-up voucher " + code + ": " + apply(account, code).body);
    }
}

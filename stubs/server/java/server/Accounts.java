/*
 * Keeps accounts, sessions, SMS codes and password-reset tokens in static maps that last for the
 * life of the process, and register() must run before serving because it loads the seed accounts
 * with their sessions and only then adds the routes. Sign-in and sign-up each open a fresh random
 * session and answer with a "user" object and a fixed "config" object. Handlers wrapped by
 * loggedIn get the caller's account and fail with 7033 when the session is unknown. SMS codes and
 * reset tokens are written only to the backend log, where tests read them back through lastCode
 * and resetAsked.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The backend stand-in's accounts: sign-in and sign-up (e-mail or a Facebook token), sessions,
 * password resets, SMS codes (written to the log, not sent), device settings and log out.
 * The seed accounts come from seed.json.
 */
public final class Accounts {
    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static final Map<String, Account> sessions = new ConcurrentHashMap<>();
    private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private static final Map<String, String> resets = new ConcurrentHashMap<>();
    private static final AtomicLong nextId = new AtomicLong(5001);
    private static final SecureRandom random = new SecureRandom();

    private Accounts() {
    }

    static void register() throws Exception {
        for (JsonElement element : Backend.seed("seed.json").getAsJsonArray("accounts")) {
            JsonObject seed = element.getAsJsonObject();
            Account account = new Account(seed.get("id").getAsString(), seed.get("role").getAsString());
            account.email = seed.get("email").getAsString();
            account.password = seed.get("password").getAsString();
            account.name = seed.get("name").getAsString();
            account.mobile = seed.get("mobile").getAsString();
            account.smsVerified = seed.get("smsVerified").getAsBoolean();
            if (seed.has("details"))
                seed.getAsJsonObject("details").entrySet().forEach(e -> account.details.add(e.getKey(), e.getValue()));
            accounts.put(account.id, account);
            for (JsonElement session : seed.getAsJsonArray("sessions"))
                sessions.put(session.getAsString(), account);
        }
        String role = "/account/(passenger|driver)";
        Backend.route("POST", role + "/login", Accounts::signIn);
        Backend.route("POST", role + "/signup", Accounts::signUp);
        Backend.route("POST", "/account/passenger/fb/login", Accounts::socialSignIn);
        Backend.route("POST", "/account/passenger/fb/signup", Accounts::socialSignUp);
        Backend.route("POST", role + "/update/password/request", Accounts::passwordReset);
        Backend.route("POST", role + "/update/settings", loggedIn(Accounts::deviceSettings));
        Backend.route("POST", role + "/update/profile", loggedIn(Accounts::updateProfile));
        Backend.route("POST", role + "/logout", Accounts::signOut);
        Backend.route("POST", "/account/sync", call -> Reply.ok(null));
        Backend.route("POST", "/account/mobile/verification/send", loggedIn(Accounts::sendCode));
        Backend.route("POST", "/account/mobile/verify", loggedIn(Accounts::verify));
    }

    /** A legacy call that needs the caller's account. */
    interface Route {
        Reply handle(Call call, Account account) throws Exception;
    }

    /** The legacy route for a known session, with its account; for an unknown one the session has ended. */
    static Backend.Handler loggedIn(Route route) {
        return call -> call.account() == null ? Reply.fail(7033, "Your session has ended. Please log in again.")
                : route.handle(call, call.account());
    }

    public static Account bySession(String session) {
        return session == null ? null : sessions.get(session);
    }

    public static Account byId(String id) {
        return id == null ? null : accounts.get(id);
    }

    public static Account byEmail(String email) {
        for (Account account : accounts.values())
            if (account.email != null && account.email.equalsIgnoreCase(email))
                return account;
        return null;
    }

    public static Account byMobile(String mobile) {
        for (Account account : accounts.values())
            if (mobile != null && mobile.equals(account.mobile))
                return account;
        return null;
    }

    public static Iterable<Account> all() {
        return accounts.values();
    }

    /** The last SMS code made for that number (also in the log). */
    public static String lastCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Whether a password reset was asked for that e-mail. */
    public static boolean resetAsked(String email) {
        return resets.containsKey(email.toLowerCase());
    }

    /** Takes the caller's position and a driver's availability from the X-Gocatch-State header. */
    static void noteState(Call call) {
        String state = call.header("X-Gocatch-State");
        Account account = call.account();
        if (state == null || account == null)
            return;
        JsonObject fix = JsonParser.parseString(state).getAsJsonObject();
        if (fix.has("lat") && fix.has("lng")) {
            account.lat = fix.get("lat").getAsDouble();
            account.lng = fix.get("lng").getAsDouble();
        }
        if (fix.has("available"))
            account.available = fix.get("available").getAsBoolean();
    }

    /** A new account of that role; its mobile, if any, is not verified yet. */
    public static Account create(String role, String email, String password, String name, String mobile) {
        Account account = new Account(String.valueOf(nextId.getAndIncrement()), role);
        account.email = email;
        account.password = password;
        account.name = name;
        account.mobile = mobile;
        accounts.put(account.id, account);
        return account;
    }

    /** A new session for the account, as a sign-in makes. */
    public static String openSession(Account account) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, account);
        return session;
    }

    /** The sign-in answer: the "user" and "config" objects the app's Settings reads. */
    private static Reply signedIn(Account account) {
        String session = openSession(account);
        JsonObject user = new JsonObject();
        user.addProperty("sessionId", session);
        user.addProperty("accountId", account.id);
        user.addProperty("firstName", account.firstName());
        user.addProperty("name", account.name);
        user.addProperty("email", account.email);
        user.addProperty("mobile", account.mobile);
        user.addProperty("smsVerified", account.smsVerified);
        user.addProperty("blocked", false);
        user.addProperty("validated", true);
        user.addProperty("viralReferral", "GO" + account.id);
        if (account.role.equals("driver")) {
            user.addProperty("vehicleClass", account.vehicleClass());
            user.addProperty("available", account.available == null || account.available);
        }
        JsonObject config = new JsonObject();
        config.addProperty("fastPollingInterval", 3000);
        config.addProperty("driverLocationInterval", 10000);
        config.addProperty("driverLocationIntervalInJob", 5000);
        config.addProperty("backgroundDriverLocationInterval", 30000);
        config.addProperty("shortFlagAllWait", 120000);
        config.addProperty("commonlyUsedLocationCount", 3);
        config.addProperty("viralReferralEnabled", true);
        config.addProperty("viralCredit", 1000);
        config.addProperty("viralReward", "$10");
        config.addProperty("smsEnabled", true);
        JsonObject data = new JsonObject();
        data.add("user", user);
        data.add("config", config);
        Backend.log("signed in account " + account.id + " (" + account.email + ")");
        return Reply.ok(data);
    }

    private static Reply signIn(Call call) {
        String email = call.string("email_address"), password = call.string("password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty())
            return Reply.fail(7021, "Please enter your e-mail address and password.");
        Account account = byEmail(email);
        if (account == null || !account.role.equals(call.group(1)) || !password.equals(account.password))
            return Reply.fail(7001, "The e-mail address or password is not correct.");
        return signedIn(account);
    }

    private static Reply created(Call call, String role, String fbToken) {
        String email = call.string("email_address");
        if (email == null || email.isEmpty() || call.string("name") == null)
            return Reply.fail(7021, "Please give your name and e-mail address.");
        if (byEmail(email) != null)
            return Reply.fail(7002, "An account with this e-mail address already exists.");
        Account account = create(role, email, call.string("password"), call.string("name"), call.string("mobile"));
        account.fbToken = fbToken;
        Backend.log("signed up account " + account.id + " (" + email + ")");
        if (call.string("voucherName") != null)
            Vouchers.onSignUp(account, call.string("voucherName"));
        return signedIn(account);
    }

    private static Reply signUp(Call call) {
        if (call.string("password") == null || call.string("password").isEmpty())
            return Reply.fail(7022, "Please choose a password.");
        return created(call, call.group(1), null);
    }

    private static Reply socialSignIn(Call call) {
        String token = call.string("fbToken");
        for (Account account : accounts.values())
            if (token != null && token.equals(account.fbToken))
                return signedIn(account);
        return Reply.fail(7061, "No account uses this Facebook login yet.");
    }

    private static Reply socialSignUp(Call call) {
        if (call.string("fbToken") == null)
            return Reply.fail(7061, "The Facebook login is missing.");
        return created(call, "passenger", call.string("fbToken"));
    }

    private static Reply passwordReset(Call call) {
        String email = call.string("email_address");
        if (email == null || byEmail(email) == null)
            return Reply.fail(7011, "No account uses this e-mail address.");
        String token = UUID.randomUUID().toString();
        resets.put(email.toLowerCase(), token);
        Backend.log("password reset for " + email + ": token " + token);
        return Reply.ok(null);
    }

    private static Reply deviceSettings(Call call, Account account) {
        call.json().entrySet().forEach(e -> account.device.add(e.getKey(), e.getValue()));
        return Reply.ok(null);
    }

    private static Reply updateProfile(Call call, Account account) {
        if (call.string("name") != null)
            account.name = call.string("name");
        if (call.string("mobile") != null && !call.string("mobile").equals(account.mobile)) {
            account.mobile = call.string("mobile");
            account.smsVerified = false;
        }
        return Reply.ok(null);
    }

    private static Reply signOut(Call call) {
        String session = call.session();
        if (session != null && sessions.remove(session) != null)
            Backend.log("signed out session " + session);
        return Reply.ok(null);
    }

    private static Reply sendCode(Call call, Account account) {
        String mobile = call.string("mobileNumber");
        if (mobile == null || !mobile.matches("\\+?[0-9]{8,15}"))
            return Reply.fail(7081, "This mobile number is not valid.");
        String code = String.format("%05d", random.nextInt(100000));
        smsCodes.put(mobile, code);
        Backend.log("SMS to " + mobile + ": your goCatch code is " + code);
        return Reply.ok(null);
    }

    private static Reply verify(Call call, Account account) {
        String mobile = call.string("mobileNumber");
        String code = mobile == null ? null : smsCodes.get(mobile);
        if (code == null || !code.equals(call.string("verificationCode")))
            return Reply.fail(7082, "The verification code is not correct.");
        smsCodes.remove(mobile);
        account.mobile = mobile;
        account.smsVerified = true;
        Backend.log("verified " + mobile + " for account " + account.id);
        return Reply.ok(null);
    }
}

package com.pelverio.goCatch.support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.pelverio.goCatch.SplashActivity;
import com.pelverio.goCatch.data.HttpApiClient;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.services.http.GoCatchApi;
import com.pelverio.goCatch.services.http.OkHttpExecutor;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import server.Account;
import server.Accounts;
import server.Backend;

/**
 * The host's part, shared by the start class and the tests: the backend stand-in, the app pointed
 * at it, a device location, and the splash launched as the launcher would, following the
 * activities the app starts.
 */
public final class App {
    public static final String PASSENGER_SESSION = "seed-passenger-session";
    public static final String DRIVER_SESSION = "seed-driver-session";

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<>();

    private App() {
    }

    /** Starts the backend (once a JVM), points both of the app's clients at it and gives a location fix. */
    public static void host() throws Exception {
        Backend.start();
        finishRequests();
        Settings.getInstance().setEndpointOverride("https://127.0.0.1");
        GoCatchApi.setEndpoint("https://127.0.0.1");
        for (Class<?> c : new Class<?>[]{HttpApiClient.class, OkHttpExecutor.class}) {
            Field field = c.getDeclaredField("client");
            field.setAccessible(true);
            OkHttpClient.Builder builder = ((OkHttpClient) c.getMethod("getClient").invoke(null)).newBuilder();
            builder.interceptors().clear();
            field.set(null, builder.build());
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-33.8688);
        location.setLongitude(151.2093);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
    }

    /** Lets the requests an earlier test left running finish, so they don't deliver into this one. */
    public static void finishRequests() throws InterruptedException {
        for (int i = 0; i < 500 && requestsUnderWay(); i++)
            Thread.sleep(10);
    }

    /** Whether a request of the app's clients is running or waiting (they run on AsyncTask's pool). */
    public static boolean requestsUnderWay() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /**
     * Leaves the app's preferences as an earlier sign-in with that session would have: the
     * account's details when the server holds the session, else the session alone.
     */
    public static void restoreSession(String session) throws Exception {
        JSONObject user = new JSONObject().put("sessionId", session);
        Account account = Accounts.bySession(session);
        if (account != null)
            user.put("accountId", account.id).put("name", account.name).put("firstName", account.firstName())
                    .put("email", account.email).put("mobile", account.mobile).put("smsVerified", account.smsVerified)
                    .put("available", account.role.equals("driver") && !Boolean.FALSE.equals(account.available))
                    .put("viralReferral", "GO" + account.id);
        Settings.getInstance().updateUserData(user);
        // the referral terms of the sign-in's config
        Settings.getInstance().updateConfiguration(new JSONObject().put("viralReferralEnabled", true).put("viralCredit", 1000).put("viralReward", "$10"));
    }

    /** Launches the splash and returns the screen it hands over to, created and resumed. */
    public static Activity start() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        for (int waited = 0; !splash.get().isFinishing() && waited < 10000; waited += 100)
            Thread.sleep(100);
        splash.pause().stop();
        return follow(splash.get());
    }

    /** The next activity that one started, created and resumed with its intent; null if none. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null)
            return null;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, next).setup();
        controllers.put(controller.get(), controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The controller of an activity that start or follow made, to stop, restart or destroy it. */
    public static ActivityController<? extends Activity> controller(Activity activity) {
        return controllers.get(activity);
    }

    /**
     * Runs the main looper until the condition holds (requests deliver there). The first request
     * in a fresh JVM loads the http stack and can take seconds on a busy machine.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the main looper until no request is running and nothing more is due. */
    public static void settle() throws InterruptedException {
        // Quiet twice in a row: a worker that has just taken a task shows neither as active nor queued.
        for (int i = 0, quiet = 0; i < 3000 && quiet < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = !requestsUnderWay() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            Thread.sleep(10);
        }
    }

    /** Lets that much of the app's time pass on the main looper (its polls and delays). */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

package com.pelverio.goCatch.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.airport.pickup.ConfirmJobDialog;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.home.ui.JobDetailsFragment;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.payment.PaymentMethodManager;
import com.pelverio.goCatch.paymentmethods.adapter.PaymentMethodAdapter;
import com.pelverio.goCatch.pending.PendingFragment;
import com.pelverio.goCatch.segmented.GenericPanel;

import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.SupportMapFragment;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Predicate;

import server.Job;
import server.Jobs;

/**
 * A ride for the trip tests: the passenger from the app's start to a requested job, the polls
 * that follow it, and the seed driver played over HTTP as a driver app would call the server.
 */
public final class Trip {
    private static final double DRIVER_LAT = -33.8600, DRIVER_LNG = 151.2100;

    private Trip() {
    }

    /** The signed-in passenger's home screen, with the map ready and the payment methods loaded. */
    public static HomeActivity home() throws Exception {
        App.host();
        end();
        App.restoreSession(App.PASSENGER_SESSION);
        HomeActivity home = (HomeActivity) App.start();
        App.pass(1000);
        App.await(() -> home.isReady() && screen(home) instanceof JobDetailsFragment
                && PaymentMethodManager.getInstance().getSelectedMethod() != null);
        // From here a frame runs only as the clock moves on, and the clock moves only as a test
        // lets time pass: waiting for an answer while the search screen animates leaves it be.
        ShadowChoreographer.setPaused(true);
        return home;
    }

    /** Every trip still open is over: for the server, a later test starts without it. */
    public static void end() {
        for (Job left : Jobs.all())
            left.closed = true;
    }

    /**
     * Requests a ride to Circular Quay as the passenger does: the destination from the place
     * search, the class on the selector, Next, then Request in the booking dialog, paying with
     * the passenger's method of that type from the chooser (the default card when null); returns
     * the job's id.
     */
    public static String request(HomeActivity home, int vehicleOption, String methodType) throws Exception {
        App.await(() -> {
            pass(100); // the pickup is looked up once the map rests
            return TripContext.getInstance().getPickup() != null;
        });
        home.findViewById(R.id.destination_address).performClick();
        pass(600);
        ((EditText) home.findViewById(R.id.search_box)).setText("Circular");
        pass(600);
        shadowOf((ListView) home.findViewById(R.id.search_results)).performItemClick(0);
        answered();
        pass(1000);
        home.findViewById(vehicleOption).performClick();
        home.findViewById(R.id.confirm_pickup_button).performClick();
        App.await(() -> {
            pass(100);
            return find(home, ConfirmJobDialog.class) != null && find(home, ConfirmJobDialog.class).getView() != null;
        });
        answered();
        View booking = find(home, ConfirmJobDialog.class).getView();
        if (methodType != null) {
            booking.findViewById(R.id.payment_method_panel).performClick();
            Dialog chooser = ShadowDialog.getLatestDialog();
            RecyclerView rows = chooser.findViewById(R.id.payment_methods_listview);
            App.await(() -> {
                pass(100);
                return !((SwipeRefreshLayout) chooser.findViewById(R.id.swipe_layout)).isRefreshing() && rows.getChildCount() > 0;
            });
            PaymentMethodAdapter adapter = (PaymentMethodAdapter) rows.getAdapter();
            for (int row = 0; row < adapter.getItemCount(); row++)
                if (adapter.getItem(row).getType().name().equals(methodType))
                    rows.getChildAt(row).performClick();
            answered();
        }
        booking.findViewById(R.id.request_car_button).performClick();
        until(home, f -> f instanceof PendingFragment);
        return TripContext.getInstance().getTripId();
    }

    /** One poll of the app's state, answered. */
    public static void poll() throws InterruptedException {
        pass(Settings.getInstance().getFastPollingInterval());
        answered();
    }

    /** Lets that much of the app's time pass, a frame at a time (animations move on with it). */
    public static void pass(long millis) {
        for (long passed = 0; passed < millis; passed += 100)
            App.pass(Math.min(100, millis - passed));
    }

    /**
     * Lets the requests under way be answered and delivered. Unlike App.settle it doesn't wait
     * for an idle looper, which an animating screen never has; while nothing is under way a frame
     * passes now and then, as an answer can wait behind a layout until the next frame.
     */
    public static void answered() throws InterruptedException {
        for (int quiet = 0, i = 0; quiet < 3 && i < 1000; i++) {
            Thread.sleep(10);
            if (App.requestsUnderWay()) {
                quiet = 0;
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                quiet++;
                App.pass(16);
            }
        }
    }

    /** Polls until the screen is one the condition accepts (at most a minute of polls). */
    public static Fragment until(HomeActivity home, Predicate<Fragment> condition) throws InterruptedException {
        answered();
        for (int i = 0; i < 20 && !condition.test(screen(home)); i++)
            poll();
        return screen(home);
    }

    /** What the map shows (markers and routes), read from the HERE stand-in. */
    public static List<?> mapObjects(HomeActivity home) throws Exception {
        SupportMapFragment map = (SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        Field objects = Map.class.getDeclaredField("mapObjects");
        objects.setAccessible(true);
        return (List<?>) objects.get(map.getMap());
    }

    public static Fragment screen(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.activeFragment);
    }

    /** The fragment of that type the screen holds (a dialog, a sheet), or null. */
    public static <T> T find(HomeActivity home, Class<T> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment) && fragment.isAdded())
                return type.cast(fragment);
        return null;
    }

    /** The texts of those views of the activity, dialog, fragment or view (a panel's body), joined by spaces. */
    public static String text(Object screen, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : screen instanceof Dialog
                    ? ((Dialog) screen).findViewById(id) : screen instanceof View ? ((View) screen).findViewById(id) : ((Fragment) screen).getView().findViewById(id);
            TextView text = view instanceof GenericPanel ? ((GenericPanel) view).getBodyTextView() : (TextView) view;
            texts.append(texts.length() > 0 ? " " : "").append(text.getText());
        }
        return texts.toString();
    }

    /**
     * A driver app's call with the seed driver's session and its position: the answer's status
     * and body, as "422 text".
     */
    public static String driver(String method, String path, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("https://127.0.0.1" + path).openConnection();
        http.setRequestMethod(method);
        http.setRequestProperty("Authorization", "goCatch " + App.DRIVER_SESSION);
        http.setRequestProperty("X-Gocatch-State", "{\"lat\":" + DRIVER_LAT + ",\"lng\":" + DRIVER_LNG + ",\"available\":true}");
        http.setRequestProperty("Content-Type", "application/json");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = http.getResponseCode();
        try (InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream()) {
            return status + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

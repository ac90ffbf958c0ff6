package com.pelverio.goCatch.support;

import com.pelverio.goCatch.PelveRio;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.payment.PaymentMethodManager;
import com.pelverio.goCatch.services.LocationTracker;
import com.pelverio.goCatch.services.StateNotifier;
import com.pelverio.goCatch.services.http.GoCatchApi;
import com.squareup.leakcanary.internal.LeakCanaryInternals;

import java.lang.reflect.Field;

/**
 * The app as the tests start it. Robolectric creates a new Application for every test in one
 * process, while LeakCanary allows one install a process: each test's app forgets the previous
 * test's watcher, location tracker, payment store, trip and v2 client, then starts exactly as
 * PelveRio does.
 */
public class TestPelveRio extends PelveRio {

    @Override public void onCreate() {
        LeakCanaryInternals.installedRefWatcher = null;
        // The location tracker keeps the location manager of the app that made it.
        forget(LocationTracker.class);
        // The payment store keeps the methods, and the screens listening, of the app that made it.
        PaymentMethodManager.destroy();
        // The trip is kept by statics too: its context, and the state the next poll goes from.
        TripContext.reset();
        StateNotifier.currentState = JobStatus.ERROR;
        super.onCreate();
        // The v2 client keeps the requests in flight of the app that sent them, and drops polls
        // while any is; its class reads the app's Settings, so it is reached once they exist.
        forget(GoCatchApi.class);
    }

    /** Drops the class's singleton, so that this test's app makes it anew. */
    private static void forget(Class<?> type) {
        try {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app as it starts on a driver's phone: its preferences already hold the driver mode. */
    public static class Driver extends TestPelveRio {
        @Override public void onCreate() {
            new Settings(getSharedPreferences("PelveRio", MODE_PRIVATE)).setMode(Settings.Mode.driverMode);
            super.onCreate();
        }
    }
}

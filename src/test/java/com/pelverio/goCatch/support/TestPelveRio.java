package com.pelverio.goCatch.support;

import com.pelverio.goCatch.PelveRio;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.services.LocationTracker;
import com.squareup.leakcanary.internal.LeakCanaryInternals;

import java.lang.reflect.Field;

/**
 * The app as the tests start it. Robolectric creates a new Application for every test in one
 * process, while LeakCanary allows one install a process: each test's app forgets the previous
 * test's watcher and location tracker, then starts exactly as PelveRio does.
 */
public class TestPelveRio extends PelveRio {

    @Override public void onCreate() {
        LeakCanaryInternals.installedRefWatcher = null;
        try {
            // The location tracker keeps the location manager of the app that made it.
            Field tracker = LocationTracker.class.getDeclaredField("instance");
            tracker.setAccessible(true);
            tracker.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /** The app as it starts on a driver's phone: its preferences already hold the driver mode. */
    public static class Driver extends TestPelveRio {
        @Override public void onCreate() {
            new Settings(getSharedPreferences("PelveRio", MODE_PRIVATE)).setMode(Settings.Mode.driverMode);
            super.onCreate();
        }
    }
}

/*
 * Tests LocationTracker against Robolectric's shadow LocationManager. setUp grants location
 * permissions, resets the tracker singleton and sets a delegate that collects every fix it hears.
 * Fixes are simulated on the shadow manager and reach the delegate through the main looper, which
 * idle() runs a bounded number of steps.
 */
package com.pelverio.goCatch.services;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Foreground tracking: fixes come from the device's LocationManager through the fused provider. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {
    private LocationManager locationManager;
    private final List<Location> heard = new ArrayList<>();
    private LocationTracker tracker;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android refuses location update requests without these permissions, so they are granted
        // before the tracker starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        Field instance = LocationTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Resetting the singleton gives each test a fresh tracker with no earlier fix or delegate.
        instance.set(null, null);
        tracker = LocationTracker.getInstance();
        tracker.setDelegate(new LocationTracker.TrackerDelegate() {
            @Override
            public void onLocation(Location location) {
                heard.add(location);
            }

            @Override
            public void onLocationFailed() {
            }
        });
    }

    @Test
    public void fixesReachTheDelegateUntilUpdatesStop() {
        tracker.startUpdates(3000);
        idle();
        shadowOf(locationManager).simulateLocation(fix(LocationManager.GPS_PROVIDER, -33.87, 151.21, 1000));
        idle();

        assertEquals(1, heard.size());
        assertEquals(-33.87, heard.get(0).getLatitude(), 1e-9);
        // getLocation returns the latest fix the tracker accepted, here the same one the delegate
        // heard.
        assertEquals(151.21, tracker.getLocation().getLongitude(), 1e-9);

        tracker.stopUpdates();
        // After stopUpdates, a later fix must not reach the delegate, so the count stays at 1.
        shadowOf(locationManager).simulateLocation(fix(LocationManager.GPS_PROVIDER, -33.90, 151.30, 60000));
        idle();
        assertEquals(1, heard.size());
    }

    @Test
    public void aFixAtZeroZeroFallsBackToTheLastKnownLocation() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A network last-known fix at -37.81 is what the tracker should fall back to.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, -37.81, 144.96, 2000));
        tracker.startUpdates(3000);
        idle();
        shadowOf(locationManager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 0, 0, 1000));
        idle();

        // The delegate hears the 0,0 fix as given, then the last-known network fix; the tracker
        // keeps the second.
        assertEquals(2, heard.size());
        assertEquals(0.0, heard.get(0).getLatitude(), 0);
        assertEquals(-37.81, heard.get(1).getLatitude(), 1e-9);
        assertEquals(-37.81, tracker.getLocation().getLatitude(), 1e-9);
    }

    private static Location fix(String provider, double lat, double lng, long time) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(time);
        // The elapsed-realtime clock is set from the millisecond time, e.g. 1000 ms becomes
        // 1,000,000,000 ns, so both clocks agree.
        location.setElapsedRealtimeNanos(time * 1000000L);
        return location;
    }

    /** Runs what is due on the main looper, a bounded number of tasks. */
    private static void idle() {
        // The cap of 100 tasks keeps a task that keeps reposting itself from hanging the test.
        for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}

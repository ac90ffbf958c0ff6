package com.pelverio.goCatch.services;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.services.http.support.FakeNetwork;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A driver's background fixes: the foreground service's updates reach the handler and the server. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundLocationTest {
    private FakeNetwork net;
    private Application app;
    private int handled;

    @Before
    public void setUp() throws Exception {
        net = FakeNetwork.install();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Field instance = LocationTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Settings.getInstance().setMode(Settings.Mode.driverMode);
        Settings.getInstance().updateUserData(new JSONObject("{\"sessionId\":\"S1\",\"accountId\":\"77\",\"available\":true}"));
    }

    @Test
    public void serviceFixesAreUploadedUntilTheServiceStops() throws Exception {
        Intent start = new Intent(app, BackgroundLocationService.class)
                .setAction("START_FOREGROUND_SERVICE").putExtra("background-location-interval", 3000);
        ServiceController<BackgroundLocationService> service = Robolectric.buildService(BackgroundLocationService.class, start).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        shadowOf(Looper.getMainLooper()).idle();

        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        net.answer(200, "{}");
        shadowOf(locationManager).simulateLocation(fix(-33.87, 151.21, 1000));
        deliverBroadcasts();
        FakeNetwork.await(() -> net.requests.size() == 1);
        assertEquals("/api/v2/drivers/77/background-location-update", net.requests.get(0).url().encodedPath());
        assertTrue(net.requests.get(0).header("X-Gocatch-State").contains("-33.87"));

        service.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        shadowOf(locationManager).simulateLocation(fix(-33.89, 151.23, 120000));
        assertEquals(0, deliverBroadcasts());
    }

    @Test
    public void aFixWhileTheDriverIsOffDutyStopsTheService() throws Exception {
        Intent start = new Intent(app, BackgroundLocationService.class).setAction("START_FOREGROUND_SERVICE");
        Robolectric.buildService(BackgroundLocationService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Settings.getInstance().updateUserData(new JSONObject("{\"available\":false}"));
        StateNotifier.currentState = JobStatus.AVAILABLE;

        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix(-33.87, 151.21, 1000));
        deliverBroadcasts();

        assertEquals(BackgroundLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, net.requests.size());
    }

    /**
     * Plays Android's part for the explicit broadcasts the fused client sent since the last call
     * (Robolectric hands broadcasts only to receivers whose filter names their action).
     */
    private int deliverBroadcasts() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        int delivered = 0;
        for (Intent intent : sent.subList(handled, sent.size())) {
            assertEquals(BackgroundLocationHandler.class.getName(), intent.getComponent().getClassName());
            new BackgroundLocationHandler().onReceive(app, intent);
            delivered++;
        }
        handled = sent.size();
        return delivered;
    }

    private static Location fix(double lat, double lng, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(time);
        location.setElapsedRealtimeNanos(time * 1000000L);
        return location;
    }
}

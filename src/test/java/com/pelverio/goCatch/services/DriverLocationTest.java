package com.pelverio.goCatch.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;

import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.support.TestPelveRio;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.List;

import server.Account;
import server.Accounts;

/** A driver's phone: the background location service, its uploads to the server, and its stops. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestPelveRio.Driver.class)
public class DriverLocationTest {
    private Application app;
    private Account driver;
    private int handled;

    @Before
    public void setUp() throws Exception {
        App.host();
        App.restoreSession(App.DRIVER_SESSION);
        app = RuntimeEnvironment.getApplication();
        driver = Accounts.bySession(App.DRIVER_SESSION);
    }

    /** Starts the app, leaves it, and starts the service it asked for; returns that service. */
    private ServiceController<BackgroundLocationService> leaveTheApp(ActivityController<? extends Activity> home) throws Exception {
        shadowOf(app).clearStartedServices();
        home.pause().stop();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the service starts when the last activity stops", started);
        return Robolectric.buildService(BackgroundLocationService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void leavingTheAppStartsTheForegroundServiceAndComingBackStopsIt() throws Exception {
        Activity home = App.start();
        assertTrue(home instanceof HomeActivity);
        ActivityController<? extends Activity> controller = App.controller(home);
        ServiceController<BackgroundLocationService> service = leaveTheApp(controller);

        assertEquals(Settings.getInstance().getBackgroundDriverLocationInterval(), service.getIntent().getIntExtra("background-location-interval", 0));
        assertEquals("START_FOREGROUND_SERVICE", service.getIntent().getAction());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        controller.start();
        assertEquals(BackgroundLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void fixesAreUploadedWithTheAvailabilityAndTheWarningsPost() throws Exception {
        ServiceController<BackgroundLocationService> service = leaveTheApp(App.controller(App.start()));
        App.settle();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix(-33.8, 151.1));
        deliverBroadcasts();
        App.await(() -> driver.lat != null && driver.lat == -33.8);
        assertEquals(151.1, driver.lng, 1e-9);
        assertTrue(driver.available);

        NotificationManager notifications = (NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        App.settle();
        assertNotNull(shadowOf(notifications).getNotification(4833));
        assertNotNull(shadowOf(notifications).getNotification(48763));
        service.destroy();
    }

    @Test
    public void anUnavailableDriverOrALostSessionStopsTheService() throws Exception {
        leaveTheApp(App.controller(App.start()));
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Settings.getInstance().updateUserData(new JSONObject().put("available", false));
        shadowOf(locationManager).simulateLocation(fix(-33.9, 151.2));
        deliverBroadcasts();
        assertEquals(BackgroundLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        Settings.getInstance().updateUserData(new JSONObject().put("available", true));
        Settings.getInstance().logOut();
        shadowOf(locationManager).simulateLocation(fix(-33.9, 151.3));
        deliverBroadcasts();
        assertEquals(BackgroundLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        App.settle();
        assertNotEquals(151.3, driver.lng, 1e-9);
    }

    /**
     * Plays Android's part for the explicit broadcasts the fused client sent since the last call
     * (Robolectric hands broadcasts only to receivers whose filter names their action).
     */
    private void deliverBroadcasts() {
        App.pass(0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent intent : sent.subList(handled, sent.size()))
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(BackgroundLocationHandler.class.getName()))
                new BackgroundLocationHandler().onReceive(app, intent);
        handled = sent.size();
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}

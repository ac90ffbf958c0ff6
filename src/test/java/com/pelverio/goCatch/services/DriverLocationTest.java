/*
 * Runs the driver build against the test server and drives BackgroundLocationService by hand.
 * leaveTheApp stops Home and builds the service from the intent that stop started.
 * simulateLocation feeds a fix, and deliverBroadcasts hands the fused client's broadcasts to
 * BackgroundLocationHandler, since Robolectric routes none of them. The tests check the service's
 * interval and foreground notification, uploads and warning notifications, its stop on
 * unavailability or logout, and a failed in-trip upload sent later with the delivery. The driver's
 * fields are read back from the server's account record.
 */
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

import com.google.gson.JsonObject;
import com.pelverio.goCatch.booking.BookingCalls;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.services.http.GoCatchApi;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.support.TestPelveRio;
import com.pelverio.goCatch.support.Trip;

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
import server.Jobs;

/** A driver's phone: the background location service, its uploads and offline buffer, and its stops. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestPelveRio.Driver.class)
public class DriverLocationTest {
    /**
     * The test application, used to read started and stopped services and sent broadcasts.
     */
    private Application app;
    /**
     * The server's account for the driver session; uploaded fixes appear in its lat, lng and
     * available fields.
     */
    private Account driver;
    /**
     * How many broadcasts deliverBroadcasts has already handled, so each is passed on only once.
     */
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
        // Cleared first so the next started service read is the one this stop requested, not one
        // from starting the app.
        shadowOf(app).clearStartedServices();
        home.pause().stop();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the service starts when the last activity stops", started);
        // Builds the service from that intent and runs onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(BackgroundLocationService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void leavingTheAppStartsTheForegroundServiceAndComingBackStopsIt() throws Exception {
        Activity home = App.start();
        assertTrue(home instanceof HomeActivity);
        ActivityController<? extends Activity> controller = App.controller(home);
        ServiceController<BackgroundLocationService> service = leaveTheApp(controller);

        // Outside a trip, the interval extra is the background interval from Settings; the default
        // of 0 shows when the extra is missing.
        assertEquals(Settings.getInstance().getBackgroundDriverLocationInterval(), service.getIntent().getIntExtra("background-location-interval", 0));
        assertEquals("START_FOREGROUND_SERVICE", service.getIntent().getAction());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        // Starting Home again must stop the service.
        controller.start();
        assertEquals(BackgroundLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void fixesAreUploadedWithTheAvailabilityAndTheWarningsPost() throws Exception {
        ServiceController<BackgroundLocationService> service = leaveTheApp(App.controller(App.start()));
        // Lets the service's startup work finish before the first fix is fed.
        App.settle();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix(-33.8, 151.1));
        deliverBroadcasts();
        // The upload reaches the server account with the fix's coordinates and the driver marked
        // available.
        App.await(() -> driver.lat != null && driver.lat == -33.8);
        assertEquals(151.1, driver.lng, 1e-9);
        assertTrue(driver.available);

        NotificationManager notifications = (NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Turning GPS off and power saving on, each announced by its broadcast, must each raise a
        // notification with the ids checked below.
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
        // With the driver marked unavailable, the next fix stops the service.
        Settings.getInstance().updateUserData(new JSONObject().put("available", false));
        shadowOf(locationManager).simulateLocation(fix(-33.9, 151.2));
        deliverBroadcasts();
        assertEquals(BackgroundLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        Settings.getInstance().updateUserData(new JSONObject().put("available", true));
        // Available again but logged out: the next fix also stops the service, and its 151.3
        // longitude must not reach the server.
        Settings.getInstance().logOut();
        shadowOf(locationManager).simulateLocation(fix(-33.9, 151.3));
        deliverBroadcasts();
        assertEquals(BackgroundLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        App.settle();
        assertNotEquals(151.3, driver.lng, 1e-9);
    }

    @Test
    public void aFixTheServerCantTakeDuringATripIsBufferedAndGoesWithTheDelivery() throws Exception {
        Activity home = App.start();
        // A fresh rider account and session book a taxi through the server's jobs API, and the
        // returned id is the job the driver then takes.
        String rider = Accounts.openSession(Accounts.create("passenger", "rider15@example.com", "secret1", "Rita Rider", "+61412000715"));
        JsonObject ride = new JsonObject();
        ride.add("pickup", BookingCalls.place("Town Hall", "Sydney", -33.8688, 151.2093));
        ride.add("destination", BookingCalls.place("Circular Quay", "Sydney", -33.8568, 151.2153));
        ride.addProperty("vehicle-class", "TAXI");
        JsonObject wallet = new JsonObject();
        wallet.addProperty("type", "GOOGLE_PAY");
        wallet.addProperty("token", "wallet-token");
        ride.add("payment-method", wallet);
        int job = BookingCalls.send(rider, "POST", "/api/v2/jobs", ride).get("id").getAsInt();
        try {
            // The tree has no driver screens: the test makes their calls through the app's own handler.
            JobEventHandler.handleEvent(JobEventHandler.JobEvent.acceptJob, new JSONObject().put("jobId", String.valueOf(job)));
            // Each event is awaited until StateNotifier reports the new job state before the next
            // event is sent.
            App.await(() -> StateNotifier.currentState == JobStatus.ACCEPTED);
            JobEventHandler.handleEvent(JobEventHandler.JobEvent.collectJob, new JSONObject());
            App.await(() -> StateNotifier.currentState == JobStatus.COLLECTED);
            ServiceController<BackgroundLocationService> service = leaveTheApp(App.controller(home));
            // During a collected job the service uses the in-job interval instead of the
            // background one.
            assertEquals(Settings.getInstance().getDriverLocationIntervalInJob(), service.getIntent().getIntExtra("background-location-interval", 0));

            GoCatchApi.setEndpoint("https://127.0.0.2"); // nothing answers there: the upload fails
            LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locationManager).simulateLocation(fix(-33.8611, 151.2111));
            deliverBroadcasts();
            // The tracker keeps each fix of a trip, and the failed upload keeps it once more.
            App.await(() -> LocationBuffer.getInstance().loadAll().size() == 2);
            // Points the API back at the answering server so the delivery call below succeeds.
            GoCatchApi.setEndpoint("https://127.0.0.1");

            JobEventHandler.handleEvent(JobEventHandler.JobEvent.deliverJob, new JSONObject());
            // Delivering sends the buffered fixes with the job, and the server keeps them as
            // missingLocations.
            App.await(() -> Jobs.byId(job).missingLocations != null);
            assertEquals(-33.8611, Jobs.byId(job).missingLocations.get(0).getAsJsonObject().get("lat").getAsDouble(), 1e-9);
            assertEquals("delivered", Jobs.byId(job).state);
            service.destroy();
        } finally {
            // Runs even when an assertion fails, so later tests see the working endpoint and no
            // trip left open.
            GoCatchApi.setEndpoint("https://127.0.0.1");
            Trip.end();
        }
    }

    /**
     * Plays Android's part for the explicit broadcasts the fused client sent since the last call
     * (Robolectric hands broadcasts only to receivers whose filter names their action).
     */
    private void deliverBroadcasts() {
        // Runs pending main-looper work first, so broadcasts the fused client posts are already
        // sent.
        App.pass(0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Reads only broadcasts after handled; for example, with 3 sent and handled at 1,
        // positions 1 and 2 are processed and handled becomes 3.
        for (Intent intent : sent.subList(handled, sent.size()))
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(BackgroundLocationHandler.class.getName()))
                new BackgroundLocationHandler().onReceive(app, intent);
        handled = sent.size();
    }

    private static Location fix(double lat, double lng) {
        // A GPS fix with 5 m accuracy, stamped with the current time.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}

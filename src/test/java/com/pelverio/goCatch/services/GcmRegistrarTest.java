package com.pelverio.goCatch.services;

import android.app.Application;
import android.os.Looper;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.services.http.support.FakeNetwork;
import com.pelverio.goCatch.support.App;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Account;
import server.Accounts;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration: a GCM token per app version, reported to the server with the device settings. */
@RunWith(RobolectricTestRunner.class)
public class GcmRegistrarTest {
    private FakeNetwork net;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Without this reset, a registrar from an earlier test would carry its state, such as a
        // pending retry, into this one.
        Field instance = GcmRegistrar.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void theStartRegistersTheTokenWithTheServerOncePerVersion() throws Exception {
        App.host();
        App.restoreSession(App.PASSENGER_SESSION);
        Account passenger = Accounts.bySession(App.PASSENGER_SESSION);
        // With the token removed, the await below only passes once this start has registered, not
        // on a token seeded earlier.
        passenger.device.remove("pushToken");
        App.start();
        App.await(() -> passenger.device.has("pushToken"));
        Settings settings = Settings.getInstance();
        // The assertions expect a second register call for the same sender id to return the token
        // the registrar stored.
        String token = GoogleCloudMessaging.getInstance(app).register(AppUtils.getSenderId());
        assertEquals(token, settings.getDeviceToken());
        // The server record holds the token with an "android:" prefix, so token "abc" is stored as
        // "android:abc".
        assertEquals("android:" + token, passenger.device.get("pushToken").getAsString());
        assertEquals("PASSENGER", passenger.device.get("app_type").getAsString());
        assertEquals(AppUtils.getVersionName(), passenger.device.get("app_version").getAsString());

        long registeredAt = settings.getDeviceTokenRegisteredTime();
        // The sleep ensures a new registration would carry a later millisecond time, so an
        // unchanged time shows no re-registration happened.
        Thread.sleep(5);
        GcmRegistrar.getInstance().register(app);
        App.settle();
        assertEquals(registeredAt, settings.getDeviceTokenRegisteredTime());
        // A registered version one below the current code makes the cached token look stale, so
        // the next register must report again and move the time forward.
        settings.setDeviceTokenRegisteredVersion(AppUtils.getVersionCode() - 1);
        GcmRegistrar.getInstance().register(app);
        App.await(() -> settings.getDeviceTokenRegisteredTime() > registeredAt);
        assertEquals(AppUtils.getVersionCode(), settings.getDeviceTokenRegisteredVersion());
    }

    @Test
    public void aServerErrorIsRetriedWithTheCachedTokenAfterFiveSeconds() throws Exception {
        net = FakeNetwork.install();
        Settings settings = Settings.getInstance();
        settings.setDeviceToken("T1");
        settings.setDeviceTokenRegisteredVersion(AppUtils.getVersionCode());
        // The token is cached for the current version, so register goes straight to the server
        // with T1, and the queued 500 fails that report.
        settings.setDeviceTokenRegisteredTime(System.currentTimeMillis());
        net.answer(500, "");

        GcmRegistrar.getInstance().register(app);
        // The request is seen before its answer is on the main looper; the 5 s count starts only
        // when that answer is handled, so the request thread must be done before the clock moves.
        App.await(() -> net.requests.size() == 1 && !App.requestsUnderWay());
        // 4900 ms of looper time is just short of the 5 s delay, so only the first request has
        // been made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(1, net.requests.size());
        // The last 100 ms reaches 5000 ms, which makes the retry due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        App.await(() -> net.requests.size() == 2);
        // Index 1 is the retry, so the token it sends must be the cached T1.
        assertTrue(sentPushToken(1).contains("android:T1"));
    }

    /**
     * Request bodies are form-encoded, so the body is URL-decoded before the test looks for the
     * token text.
     */
    private String sentPushToken(int request) throws Exception {
        return URLDecoder.decode(FakeNetwork.body(net.requests.get(request)), "UTF-8");
    }
}

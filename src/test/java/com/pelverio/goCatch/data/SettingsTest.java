/*
 * Tests Settings over the "PelveRio" shared preferences, which setUp empties before each test.
 * Building a Settings makes it the instance getInstance returns, and a second instance over the
 * same preferences reads back what the first one wrote. The first test checks what sign-in stores.
 * The second checks that null or partial updates keep stored fields, that expire replaces the
 * session, and that logOut clears the user but keeps the endpoint override and resets the mode.
 */
package com.pelverio.goCatch.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The stored state the app's jobs read: what sign-in writes, what survives a restart, what log-out clears. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PelveRio", Context.MODE_PRIVATE);
        // commit writes synchronously, so the preferences are already empty when a test constructs
        // Settings.
        prefs.edit().clear().commit();
    }

    @Test
    public void signInIsKeptByANewInstanceOnTheSamePreferences() throws Exception {
        Settings first = new Settings(prefs);
        // The constructor itself installs the new object as the shared instance.
        assertSame(first, Settings.getInstance());
        // Empty preferences give passenger mode and an empty endpoint override.
        assertEquals(Settings.Mode.passengerMode, first.getMode());
        assertEquals("", first.endpointOverride());

        // Set before onSignIn, because the mode at sign-in decides which mobile number is filled.
        first.setMode(Settings.Mode.driverMode);
        first.onSignIn(new JSONObject("{\"user\":{\"sessionId\":\"S9\",\"accountId\":\"42\",\"mobile\":\"+61400000001\","
                + "\"smsVerified\":true,\"vehicleClass\":\"GoCar\"},\"config\":{\"fastPollingInterval\":1500,\"viralCredit\":500}}"));

        // A fresh object reading the same preferences stands in for a restart, and it replaces the
        // shared instance.
        Settings second = new Settings(prefs);
        assertSame(second, Settings.getInstance());
        assertEquals(Settings.Mode.driverMode, second.getMode());
        assertEquals("S9", second.sessionId());
        assertEquals("42", second.accountId());
        // the mobile goes to the number of the current mode
        assertEquals("+61400000001", second.driverMobileNumber());
        assertNull(second.passengerMobileNumber());
        assertTrue(second.isSMSVerified());
        // The stored "GoCar" string is read back as VehicleClass.GOCAR.
        assertEquals(ApiClient.VehicleClass.GOCAR, second.driverVehicleClass());
        assertEquals(1500, second.getFastPollingInterval());
        assertEquals(500, second.viralCredit());
    }

    @Test
    public void partialAndMissingUpdatesKeepWhatIsStoredAndLogOutClearsTheUser() throws Exception {
        Settings settings = new Settings(prefs);
        settings.updateUserData(new JSONObject("{\"sessionId\":\"S1\",\"firstName\":\"Ann\",\"mobile\":\"+61400000002\"}"));
        // Null user data and null configuration are ignored rather than clearing anything.
        settings.updateUserData(null);
        settings.updateConfiguration(null);
        // An update holding only blocked adds that flag and leaves the session, name and mobile in
        // place.
        settings.updateUserData(new JSONObject("{\"blocked\":true}"));
        assertEquals("S1", settings.sessionId());
        assertEquals("Ann", settings.firstName());
        // The mode was never changed from passenger, so the mobile went to the passenger number.
        assertEquals("+61400000002", settings.passengerMobileNumber());
        assertTrue(settings.isBlocked());

        settings.setTripNotes("7", "gate 3");
        settings.setEndpointOverride("https://127.0.0.1");
        settings.expire();
        // The only check is that the session id changes.
        assertFalse("S1".equals(settings.sessionId()));

        settings.logOut();
        assertNull(settings.sessionId());
        assertNull(settings.firstName());
        assertFalse(settings.isBlocked());
        assertNull(settings.getTripNotes("7"));
        // logOut keeps the endpoint override while it clears the user data, the block flag and the
        // trip notes.
        assertEquals("https://127.0.0.1", settings.endpointOverride());
        assertEquals(Settings.Mode.passengerMode, settings.getMode());
    }
}

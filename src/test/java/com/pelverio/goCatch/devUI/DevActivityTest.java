/*
 * Tests each dev option by starting DevActivity directly with a seeded session. The open helper
 * hosts the app, restores the session, builds the activity and clicks the named entry in the dev
 * list, settling after the start and after the click. answer types into the latest alert dialog
 * and presses OK. Each test then checks the option's effect on Settings, on the API client or on
 * the fake server.
 */
package com.pelverio.goCatch.devUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.Rows;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.services.ApiService;
import com.pelverio.goCatch.services.http.GoCatchApi;
import com.pelverio.goCatch.support.App;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Support;

/**
 * The dev options, started directly: the release build never offers them (test mode stays off),
 * but each entry still does its work.
 */
@RunWith(RobolectricTestRunner.class)
public class DevActivityTest {

    /**
     * The session is restored before the activity is built, and the looper is settled after the
     * click so the option's dialog or screen is already open when the test continues.
     */
    private static DevActivity open(String session, String option) throws Exception {
        App.host();
        App.restoreSession(session);
        DevActivity dev = Robolectric.buildActivity(DevActivity.class).setup().get();
        App.settle();
        // Picks the list row by its title text, not by its position.
        Rows.click((ListView) dev.findViewById(R.id.dev_list), option);
        App.settle();
        return dev;
    }

    /** Types into the open dialog's field and presses OK. */
    private static void answer(String text) {
        // Expects the option to have opened an alert dialog whose view is a single EditText.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by OK before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void endpointOverridePointsTheAppAtTheNewHost() throws Exception {
        DevActivity dev = open(App.PASSENGER_SESSION, "Endpoints");
        // The dialog opens filled with the current endpoint, the test host's address.
        assertEquals("https://127.0.0.1", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        answer("https://localhost");
        // The new override reaches Settings, the API's base URL and GoCatchApi's host, which keeps
        // only the host name without the scheme.
        assertEquals("https://localhost", Settings.getInstance().endpointOverride());
        assertEquals("https://localhost", Settings.getInstance().getApi().getBaseUrl());
        assertEquals("localhost", GoCatchApi.getHost());
        assertTrue(dev.isFinishing());
    }

    @Test
    public void tourismStoresThePickedPlaceAndShowsItAgain() throws Exception {
        DevActivity dev = open(App.PASSENGER_SESSION, "Tourism");
        RadioGroup places = dev.findViewById(R.id.tourism_list);
        // With no override stored, the button with id 0 is checked; buttons 0 and 6 have ids equal
        // to their positions.
        assertEquals(0, places.getCheckedRadioButtonId());
        ((RadioButton) places.getChildAt(6)).performClick();
        JSONObject melbourne = new JSONObject(Settings.getInstance().getLocationOverride());
        assertEquals("Melbourne", melbourne.getString("name"));
        assertEquals(-37.806311957237, melbourne.getDouble("lat"), 1e-9);

        // Reopening the option shows the stored place checked again, and picking entry 0 clears
        // the override to null.
        places = open(App.PASSENGER_SESSION, "Tourism").findViewById(R.id.tourism_list);
        assertEquals(6, places.getCheckedRadioButtonId());
        ((RadioButton) places.getChildAt(0)).performClick();
        assertNull(Settings.getInstance().getLocationOverride());
    }

    @Test
    public void anExpiredSessionIsRefusedByTheServer() throws Exception {
        DevActivity dev = open(App.PASSENGER_SESSION, "Expire Session");
        assertTrue(dev.isFinishing());
        // The session id is rewritten with an "expired-" prefix.
        assertTrue(Settings.getInstance().sessionId().startsWith("expired-"));
        // An array is used so the anonymous callback can set a flag held by an effectively final
        // local.
        boolean[] refused = {false};
        // Any request made with the expired session must fail, which sets the flag.
        ApiService.getInstance().requestValue("hide-mobile", new ApiService.ValueCallback() {
            @Override public void onFailure() {
                refused[0] = true;
            }
            @Override public void onSuccess(Object value) {
            }
        });
        App.await(() -> refused[0]);
    }

    @Test
    public void goPointsSetsTheDriversPointsOnTheServer() throws Exception {
        // The mode is switched to driver before the driver session is restored and the activity
        // opened.
        Settings.getInstance().setMode(Settings.Mode.driverMode);
        DevActivity dev = open(App.DRIVER_SESSION, "GoPoints");
        answer("250");
        assertTrue(dev.isFinishing());
        // Comparing with equals keeps a null result from throwing while the wait polls the fake
        // server's points for account 2001.
        App.await(() -> Integer.valueOf(250).equals(Support.goPoints("2001")));
    }
}

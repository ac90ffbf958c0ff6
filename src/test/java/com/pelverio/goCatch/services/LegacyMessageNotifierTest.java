/*
 * Runs a taxi trip with the Trip helpers through the driver's accept and collect. It checks the
 * in-app message dialog's text and the status changes a listener on the shared notifier records.
 */
package com.pelverio.goCatch.services;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.RideStatusNotifier;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.intrip.ui.ApproachFragment;
import com.pelverio.goCatch.support.Trip;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LegacyMessageNotifierTest {

    private final List<String> statuses = new ArrayList<>();
    /**
     * Each change is recorded as "old>new message", for example "0>1 Dan is on the way.".
     */
    private final RideStatusNotifier.StatusListener listener = (message, old, status) -> statuses.add(old + ">" + status + " " + message);

    @After
    public void tearDown() {
        // The notifier is a shared singleton, so the listener is removed and the trip ended;
        // otherwise later tests would add to this list.
        RideStatusNotifier.getInstance().listeners.remove(listener);
        Trip.end();
    }

    /** The trip's server messages: an in-app message on the trip screen, status changes to the notifier. */
    @Test
    public void serverMessagesShowAsTheAppShowsThem() throws Exception {
        RideStatusNotifier.getInstance().listeners.add(listener);
        HomeActivity home = Trip.home();
        String id = Trip.request(home, R.id.vehicle_option_taxi, null);
        Trip.driver("PUT", "/api/v2/jobs/" + id + "/accepted", "{}");
        Trip.until(home, f -> f instanceof ApproachFragment);
        // The poll after acceptance fetches the server's message, which shows as the latest
        // dialog.
        Trip.poll();
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals("Your driver is on the way Dan Driver is coming in a White Toyota Camry, plate T1234.",
                Trip.text(message, R.id.title_text, R.id.message_text));

        Trip.driver("PUT", "/api/v2/jobs/" + id + "/collected", "{}");
        // Two polls follow the collection, and together they yield exactly one more status entry,
        // 1>2.
        Trip.poll();
        Trip.poll();
        assertEquals("[0>1 Dan is on the way., 1>2 You are on your way.]", statuses.toString());
    }
}

/*
 * Runs two taxi trips to their feedback screens and back to JobDetailsFragment. The first trip
 * goes accepted, collected, delivered and then asks for 2350 cents while the Payments gateway
 * accepts. The job becomes paid and the thumbs screen shows $23.50. A thumbs-down with text, saved
 * through the options menu, is stored as the job's feedback. The second trip is accepted and then
 * marked no-show, and a thumbs-up on the aborted screen is stored. tearDown turns the gateway's
 * accepting off again before ending the trip.
 */
package com.pelverio.goCatch.intrip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.home.ui.JobDetailsFragment;
import com.pelverio.goCatch.support.Trip;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Job;
import server.Jobs;
import server.Payments;

@RunWith(RobolectricTestRunner.class)
public class PassengerThumbsFragmentTest {

    @After
    public void tearDown() {
        Payments.setAccepting(false);
        Trip.end();
    }

    /** A paid trip is rated down with a comment, a no-show up; each time home offers a new booking. */
    @Test
    public void feedbackAfterAPaidTripAndANoShowLeadsHome() throws Exception {
        HomeActivity home = Trip.home();
        String id = Trip.request(home, R.id.vehicle_option_taxi, null);
        for (String step : new String[]{"accepted", "collected", "delivered"})
            Trip.driver("PUT", "/api/v2/jobs/" + id + "/" + step, "{}");
        // The requesting-payment assertion below expects the paid state, and that depends on the
        // gateway accepting.
        Payments.setAccepting(true); // the card gateway charges
        // The amount is in cents: "2350" shows as $23.50 on the finished panel.
        assertTrue(Trip.driver("PUT", "/api/v2/jobs/" + id + "/requesting-payment", "{\"amount\":\"2350\",\"missing-locations\":[]}")
                .startsWith("200 {\"state\":\"paid\""));
        Fragment thumbs = Trip.until(home, f -> f instanceof PassengerThumbsFragment);
        assertEquals("$23.50 Rate Dan Driver", Trip.text(thumbs, R.id.trip_finished_panel, R.id.rate_driver_label));

        thumbs.getView().findViewById(R.id.thumbs_down_image).performClick();
        ((EditText) thumbs.getView().findViewById(R.id.thumbs_down_details)).setText("The car smelt of smoke");
        // A short pass after typing, before the save.
        Trip.pass(100);
        shadowOf(home).getOptionsMenu().performIdentifierAction(0, 0); // Save
        Trip.answered();
        // The saved feedback holds the thumbs-down vote, selection 0 and the typed text, as one
        // JSON object.
        assertEquals("{\"vote\":\"thumbs-down\",\"selection\":0,\"text\":\"The car smelt of smoke\"}",
                Jobs.byId(Integer.parseInt(id)).feedback.toString());
        assertTrue(Trip.until(home, f -> !(f instanceof PassengerThumbsFragment)) instanceof JobDetailsFragment);

        id = Trip.request(home, R.id.vehicle_option_taxi, null);
        // The job is kept so its feedback can be read after the screens have moved on.
        Job noShow = Jobs.byId(Integer.parseInt(id));
        Trip.driver("PUT", "/api/v2/jobs/" + id + "/accepted", "{}");
        assertTrue(Trip.driver("PUT", "/api/v2/jobs/" + id + "/no-show", "{\"reason\":\"Not at the pickup\"}").startsWith("200 {\"state\":\"no-show\""));
        // A no-show leads to TripAbortedThumbsFragment instead of the paid thumbs screen, with its
        // own status text.
        Fragment aborted = Trip.until(home, f -> f instanceof TripAbortedThumbsFragment);
        assertEquals("Your driver could not find you at the pickup.", Trip.text(aborted, R.id.trip_aborted_status));
        aborted.getView().findViewById(R.id.thumbs_up_image).performClick();
        Trip.answered();
        // Only the vote field is checked here, since no text was entered.
        assertEquals("thumbs-up", noShow.feedback.get("vote").getAsString());
        assertTrue(Trip.until(home, f -> !(f instanceof TripAbortedThumbsFragment)) instanceof JobDetailsFragment);
    }
}

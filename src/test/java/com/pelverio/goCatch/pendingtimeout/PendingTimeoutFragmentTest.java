/*
 * Tests the screen shown when no driver accepts a job, using the Trip helpers and the test server.
 * The first test checks the title and the two actions, and sets a $5 incentive through the
 * incentive dialog. It then retries and reads the new job's state and tip from the server. The
 * second test replaces the network with FakeNetwork answers the retry cannot use, and expects the
 * resend error dialog on each of two passes.
 */
package com.pelverio.goCatch.pendingtimeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.pending.PendingFragment;
import com.pelverio.goCatch.services.http.support.FakeNetwork;
import com.pelverio.goCatch.support.Trip;
import com.pelverio.goCatch.support.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Job;
import server.Jobs;

@RunWith(RobolectricTestRunner.class)
public class PendingTimeoutFragmentTest {

    @After
    public void tearDown() {
        Trip.end();
    }

    /** No driver takes the job in time: retry the class with a driver incentive added. */
    @Test
    public void noDriverAvailableOffersARetryWithAnIncentive() throws Exception {
        HomeActivity home = Trip.home();
        String first = Trip.request(home, R.id.vehicle_option_taxi, null);
        assertTrue(Trip.until(home, f -> !(f instanceof PendingFragment)) instanceof PendingTimeoutFragment);
        assertEquals("cancelled", Jobs.byId(Integer.parseInt(first)).state);
        assertEquals("Sorry, no Taxi available", Trip.text(home, R.id.title_text));
        ListView actions = home.findViewById(R.id.actions);
        // The ListView has no layout here; populateItems creates its rows so getChildAt can read
        // them.
        shadowOf(actions).populateItems();
        assertEquals(2, actions.getCount());
        // Row 0 is the retry and row 1 the incentive, whose amount reads "Jump to the front" until
        // one is chosen.
        assertEquals("Try again with Taxi Jump to the front", Trip.text(actions.getChildAt(0), R.id.pending_timeout_text)
                + " " + Trip.text(actions.getChildAt(1), R.id.pending_timeout_incentive_amount));

        // Clicking the incentive row opens its dialog; choosing the $5 option and dismissing sets
        // the amount shown on row 1.
        shadowOf(actions).performItemClick(1);
        Dialog incentive = ShadowDialog.getLatestDialog();
        incentive.findViewById(R.id.incentiveRadio5).performClick();
        incentive.findViewById(R.id.dialog_button_dismiss).performClick();
        shadowOf(actions).populateItems();
        assertEquals("$5.00", Trip.text(actions.getChildAt(1), R.id.pending_timeout_incentive_amount));

        shadowOf(actions).performItemClick(0);
        assertTrue(Trip.until(home, f -> f instanceof PendingFragment) instanceof PendingFragment);
        // The retry job is looked up by the trip id TripContext now holds, which differs from the
        // first job's id.
        Job retry = Jobs.byId(Integer.parseInt(TripContext.getInstance().getTripId()));
        assertEquals("created $5.00", retry.state + " " + retry.tip);
    }

    /** A fare estimate the retry can't use (not JSON, then no rate card) ends in the error, not a stuck progress dialog. */
    @Test
    public void anUnusableFareEstimateEndsInTheResendError() throws Exception {
        HomeActivity home = Trip.home();
        Trip.request(home, R.id.vehicle_option_taxi, null);
        assertTrue(Trip.until(home, f -> !(f instanceof PendingFragment)) instanceof PendingTimeoutFragment);
        ListView actions = home.findViewById(R.id.actions);
        shadowOf(actions).populateItems();
        // One answer per pass: first a body that is not JSON, then JSON with no rate card.
        FakeNetwork.install().answer(200, "<html>busy</html>").answer(200, "{}");
        for (int i = 0; i < 2; i++) {
            shadowOf(actions).performItemClick(0);
            Trip.answered();
            assertTrue(Ui.dialog().contains("Resend Job Error"));
            // Pressing the error dialog's positive button (button1) closes it before the next
            // pass.
            Ui.answer(android.R.id.button1);
        }
    }
}

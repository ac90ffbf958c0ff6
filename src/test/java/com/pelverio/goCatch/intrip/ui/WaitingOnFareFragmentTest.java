/*
 * Follows a taxi trip into the collected state, where WaitingOnFareFragment shows the arrival time
 * and the destination. From there it changes the destination through the place search, saves trip
 * notes and holds the SOS button. The eta helper formats the job's arriving-time the way the
 * screen shows it, so each ETA check follows whatever the server job holds, also after the
 * destination changes. Notes are checked both on the server job and in Settings. The SOS hold sets
 * the job's sos flag and dials 000. tearDown ends the trip after every test.
 */
package com.pelverio.goCatch.intrip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.search.ui.ResolveLocationFragment;
import com.pelverio.goCatch.support.Trip;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import server.Job;
import server.Jobs;

@RunWith(RobolectricTestRunner.class)
public class WaitingOnFareFragmentTest {

    @After
    public void tearDown() {
        Trip.end();
    }

    /** In the car: the ETA, a new destination from the place search, trip notes, and SOS. */
    @Test
    public void inTheCarChangesTheDestinationTakesNotesAndCallsForHelp() throws Exception {
        HomeActivity home = Trip.home();
        String id = Trip.request(home, R.id.vehicle_option_taxi, null);
        Job job = Jobs.byId(Integer.parseInt(id));
        Trip.driver("PUT", "/api/v2/jobs/" + id + "/accepted", "{}");
        assertTrue(Trip.driver("PUT", "/api/v2/jobs/" + id + "/collected", "{}").startsWith("200 {\"state\":\"collected\""));
        assertTrue(Trip.until(home, f -> f instanceof WaitingOnFareFragment) instanceof WaitingOnFareFragment);
        // Before any change, the search box shows the booked destination, Circular Quay, next to
        // the ETA.
        assertEquals(eta(job) + " Circular Quay", Trip.text(home, R.id.eta_text, R.id.add_destination_search_box));

        home.findViewById(R.id.add_destination_search_box).performClick();
        // The pass lets the search screen come up before it is checked.
        Trip.pass(600);
        assertTrue(Trip.screen(home) instanceof ResolveLocationFragment);
        ((EditText) home.findViewById(R.id.search_box)).setText("Opera");
        // A second pass after typing lets the results list fill.
        Trip.pass(600);
        ListView results = home.findViewById(R.id.search_results);
        // The first result for "Opera" becomes the job's destination, named Sydney Opera House.
        shadowOf(results).performItemClick(0);
        Trip.poll();
        assertEquals("Sydney Opera House", job.destination.getAsJsonObject("address").get("name").getAsString());
        // The ETA is read from the job again, so the screen must show the arriving-time given for
        // the new destination.
        assertEquals(eta(job), Trip.text(home, R.id.eta_text));

        home.findViewById(R.id.driver_name_plate_panel).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The notes action is fired through the menu's click listener, and the dialog it opens is
        // then filled.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.passenger_view_notes_action));
        Dialog notes = ShadowDialog.getLatestDialog();
        ((EditText) notes.findViewById(R.id.input_text)).setText("Blue door, second floor");
        notes.findViewById(R.id.dialog_button_save).performClick();
        Trip.answered();
        // The notes are stored in the job's extra under trip-notes, and in Settings under the job
        // id.
        assertEquals("Blue door, second floor", job.extra.get("trip-notes").getAsString());
        assertEquals("Blue door, second floor", Settings.getInstance().getTripNotes(id));

        // held for the three seconds the circle takes to grow
        home.findViewById(R.id.sos_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // 3100 ms is just past the three-second hold, so the press completes. Trip.answered then
        // waits for the SOS call.
        Trip.pass(3100);
        Trip.answered();
        assertTrue(job.sos);
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:000", dial.getAction() + " " + dial.getData());
    }

    /** The arrival time the server gave, as the screen shows it. */
    private static String eta(Job job) {
        // Parses the zoned time, moves it into the device's zone and formats it as h:mm a in upper
        // case, e.g. 9:05 PM.
        return ZonedDateTime.parse(job.extra.get("arriving-time").getAsString()).withZoneSameInstant(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("h:mm a")).toUpperCase();
    }
}

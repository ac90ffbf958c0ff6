/*
 * Drives the advance bookings list, opened from the passenger's drawer, through its empty, filled
 * and emptied states. Bookings are made and cancelled straight through BookingCalls, not through
 * the screen, so each onRefresh call must fetch what the server now holds. Every check waits with
 * App.await on view visibility or row counts rather than reading right after a refresh.
 */
package com.pelverio.goCatch.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.booking.BookingCalls;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.home.ui.JobDetailsFragment;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.support.Ui;
import server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdvancedBookingsFragmentTest {

    /**
     * The bookings list from the drawer: a pull to refresh shows a booking made on another device,
     * and once it is gone the empty list lets the passenger register interest.
     */
    @Test
    public void refreshListsTheBookingsAndAnEmptyListRegistersInterest() throws Exception {
        App.host();
        App.restoreSession(App.PASSENGER_SESSION);
        // Cancelling every booking first means the list starts empty, which the await on
        // R.id.empty below relies on.
        BookingCalls.cancelAll();
        HomeActivity home = (HomeActivity) App.start();
        App.settle();
        Ui.drawer(home, home.getString(R.string.menu_AdvancedBookings));
        // The fragment is kept so refreshes can be triggered by calling onRefresh directly,
        // standing in for a pull gesture.
        AdvancedBookingsFragment list = (AdvancedBookingsFragment) home.getSupportFragmentManager().findFragmentById(R.id.activeFragment);
        RecyclerView rows = home.findViewById(R.id.bookings);
        App.await(() -> home.findViewById(R.id.empty).getVisibility() == View.VISIBLE);

        // The returned id is kept so that exactly this booking is cancelled further down.
        int id = BookingCalls.book(2);
        list.onRefresh();
        // Both conditions are needed: the list turning visible and holding one row, the booking
        // just made.
        App.await(() -> rows.getVisibility() == View.VISIBLE && rows.getChildCount() == 1);
        assertEquals("ACTIVE", ((TextView) rows.getChildAt(0).findViewById(R.id.heading_text)).getText().toString());
        assertEquals("Haymarket to Sydney", ((TextView) rows.getChildAt(0).findViewById(R.id.pickupToDestinationText)).getText().toString());

        // The cancel goes out with the passenger's session as a separate call, so the screen
        // learns of it only through the next refresh.
        BookingCalls.send(App.PASSENGER_SESSION, "PUT", "/api/v2/bookings/" + id + "/cancel", Backend.object());
        list.onRefresh();
        App.await(() -> home.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        // "Plan Ahead" is the empty state's title, shown again once the only booking is cancelled.
        assertEquals("Plan Ahead", ((TextView) home.findViewById(R.id.center_title)).getText().toString());
        home.findViewById(R.id.register_interest_button).performClick();
        // Registering interest answers with a dialog, so the test waits until one exists before
        // reading it.
        App.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals("Thanks!", ((TextView) thanks.findViewById(R.id.title_text)).getText().toString());
        thanks.findViewById(R.id.dialog_button_dismiss).performClick();
        App.settle();
        // Dismissing the thanks dialog leaves the bookings list, and the active screen goes back
        // to job details.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.activeFragment) instanceof JobDetailsFragment);
    }
}

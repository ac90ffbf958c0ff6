/*
 * Robolectric test that books a ride three days ahead through the backend, using the seed
 * passenger's session. It then opens home on that session, goes to the advanced-bookings list from
 * the drawer and taps the booked row. The detail screen must show the pickup and destination that
 * BookingCalls.book sent, and confirming its cancel dialog must lead back to a list without the
 * booking. position finds the booking's index in BookingManager's list by id, returning -1 when it
 * is absent. active returns the fragment in home's activeFragment container.
 */
package com.pelverio.goCatch.booking.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.booking.BookingCalls;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.model.Booking;
import com.pelverio.goCatch.services.http.BookingManager;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.support.Ui;
import com.pelverio.goCatch.ui.account.AdvancedBookingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdvancedBookingDetailFragmentTest {

    /** A booking picked from the list opens its details; cancel asks first, then the list refreshes without it. */
    @Test
    public void bookingFromTheListShowsItsDetailsAndCancels() throws Exception {
        App.host();
        App.restoreSession(App.PASSENGER_SESSION);
        // The booking is made before home starts, so the list fetched after the drawer opens
        // includes it.
        int id = BookingCalls.book(3);
        HomeActivity home = (HomeActivity) App.start();
        App.settle();
        Ui.drawer(home, home.getString(R.string.menu_AdvancedBookings));
        // The row is tapped by its index in BookingManager's list used as an adapter position, so
        // the adapter must list bookings in that same order.
        App.await(() -> position(id) >= 0);
        App.settle();
        RecyclerView rows = home.findViewById(R.id.bookings);
        rows.findViewHolderForAdapterPosition(position(id)).itemView.performClick();
        App.settle();

        assertTrue(active(home) instanceof AdvancedBookingDetailFragment);
        assertEquals("Central Station Haymarket", ((TextView) home.findViewById(R.id.pickup_text)).getText().toString());
        assertEquals("Sydney Opera House Sydney", ((TextView) home.findViewById(R.id.destination_text)).getText().toString());
        home.findViewById(R.id.cancel_booking).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to cancel this booking?", ((TextView) ask.findViewById(R.id.message_text)).getText().toString());
        ask.findViewById(R.id.dialog_button_dismiss).performClick();
        // The wait ends only when both hold: the list fragment is active again, and position
        // returns -1 because the refreshed list no longer holds the cancelled id.
        App.await(() -> active(home) instanceof AdvancedBookingsFragment && position(id) < 0);
    }

    private static int position(int bookingId) {
        List<Booking> bookings = BookingManager.getInstance().getBookings();
        for (int i = 0; i < bookings.size(); i++)
            if (bookings.get(i).getBookingId() == bookingId)
                return i;
        return -1;
    }

    private static Fragment active(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.activeFragment);
    }
}

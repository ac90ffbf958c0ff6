/*
 * Robolectric test in which the seed passenger books a ride for the next day over HTTP, and the
 * driver session confirms it before the app opens. Home, polled on its own clock, must then show
 * PassengerConfirmFragment with the booking's pickup. Cancelling through the warning dialog must
 * return home to JobDetailsFragment. active reads the fragment in home's activeFragment container.
 */
package com.pelverio.goCatch.booking.confirm;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.booking.BookingCalls;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.home.ui.JobDetailsFragment;
import com.pelverio.goCatch.support.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class PassengerConfirmFragmentTest {

    /**
     * A booking a driver has confirmed is the passenger's job: home shows it through the confirmed
     * state, and cancelling it (a fee may apply) brings back the booking panel.
     */
    @Test
    public void bookingConfirmedByADriverShowsAndCancels() throws Exception {
        App.host();
        App.restoreSession(App.PASSENGER_SESSION);
        int id = BookingCalls.book(1);
        // The driver confirms before home starts, so the app meets the booking already confirmed
        // instead of seeing it change while open.
        BookingCalls.send(App.DRIVER_SESSION, "PUT", "/api/v2/bookings/" + id + "/confirm", Backend.object());
        HomeActivity home = (HomeActivity) App.start();
        // the state polls run on the app's clock
        App.await(() -> {
            App.pass(500);
            return active(home) instanceof PassengerConfirmFragment;
        });

        assertEquals("Central Station Haymarket", ((TextView) home.findViewById(R.id.pickup_text)).getText().toString());
        home.findViewById(R.id.cancel_booking).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("A driver has accepted this booking. A cancellation fee may apply. Do you want to cancel it?",
                ((TextView) ask.findViewById(R.id.message_text)).getText().toString());
        ask.findViewById(R.id.dialog_button_dismiss).performClick();
        // The cancel shows only through the same state polls, so the clock keeps advancing until
        // the booking panel returns.
        App.await(() -> {
            App.pass(500);
            return active(home) instanceof JobDetailsFragment;
        });
    }

    private static Fragment active(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.activeFragment);
    }
}

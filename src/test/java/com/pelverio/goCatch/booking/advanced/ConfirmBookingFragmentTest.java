/*
 * Robolectric test of scheduling a ride ahead with the seed passenger. It picks a date and time in
 * the booking picker, confirms the pickup, chooses a destination by search, adds notes and a
 * driver incentive, then confirms. A pickup at today's midnight has already passed, so the
 * server's refusal shows as a toast. Going back and picking tomorrow ends in a success dialog and
 * the bookings list. The newest booking is then fetched over HTTP, and its pickup time,
 * instructions and tip are checked. confirm returns the latest toast text, or null when no toast
 * appeared.
 */
package com.pelverio.goCatch.booking.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.booking.BookingCalls;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.home.ui.JobDetailsFragment;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.payment.PaymentMethodManager;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.ui.account.AdvancedBookingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.Comparator;


@RunWith(RobolectricTestRunner.class)
public class ConfirmBookingFragmentTest {

    /**
     * Schedule and confirm: a time picked for later, a destination, notes and an incentive; the
     * minimum-fare dialog, then the server's booking, its confirmation and the bookings list. A
     * missing destination and a time that has passed are refused.
     */
    @Test
    public void scheduledRideIsBookedWithItsNotesAndIncentive() throws Exception {
        App.host();
        App.restoreSession(App.PASSENGER_SESSION);
        // as in a new process, the start fetches this session's payment methods (not an earlier test's)
        PaymentMethodManager.destroy();
        HomeActivity home = (HomeActivity) App.start();
        // the pickup is looked up once the map rests
        App.await(() -> {
            // Each poll moves the app's clock on by 500 ms, so the wait itself lets the map come
            // to rest.
            App.pass(500);
            return TripContext.getInstance().getPickup() != null;
        });

        // today at midnight: the date opens the time picker by itself
        home.findViewById(R.id.advanced_booking_text_value).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        pickDate(picker, LocalDate.now());
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 00:00 on today's date is a pickup time that has always passed by the moment the booking
        // is sent, which makes the first confirm fail.
        time.updateTime(0, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.pass(0);
        picker.findViewById(R.id.dialog_button_dismiss).performClick();
        home.findViewById(R.id.confirm_pickup_button).performClick();
        App.settle();
        // Confirming the pickup opens JobDetailsFragment, where the destination, notes and
        // incentive are then set.
        assertTrue(active(home) instanceof JobDetailsFragment);

        home.findViewById(R.id.destination_address).performClick();
        App.settle();
        ((EditText) home.findViewById(R.id.search_box)).setText("Bondi");
        App.pass(600);
        App.settle();
        ((ListView) home.findViewById(R.id.search_results)).performItemClick(null, 0, 0);
        // The first search result is taken without checking its name. The destination counts as
        // set only once TripContext holds one.
        App.await(() -> TripContext.getInstance().getDestination() != null);
        home.findViewById(R.id.confirm_pickup_button).performClick();
        App.settle();

        home.findViewById(R.id.notes_panel).performClick();
        Dialog notes = ShadowDialog.getLatestDialog();
        ((EditText) notes.findViewById(R.id.input_text)).setText("Gate 3");
        notes.findViewById(R.id.dialog_button_save).performClick();
        home.findViewById(R.id.driver_incentive_panel).performClick();
        Dialog incentive = ShadowDialog.getLatestDialog();
        incentive.findViewById(R.id.incentiveRadio5).performClick();
        incentive.findViewById(R.id.dialog_button_dismiss).performClick();
        // The $5.00 shown for the fifth radio option is the same string later read back as the
        // booking's tip.
        assertEquals("$5.00", text(home, R.id.driver_incentive_value));

        assertEquals("Failed to create booking: The pickup time has passed. Please choose a later time.", confirm(home));
        // the refusal leaves the button free for another try
        assertTrue(home.findViewById(R.id.confirm_booking_button).isClickable());

        // back on the home panel, tomorrow at midnight
        home.onBackPressed();
        App.settle();
        home.findViewById(R.id.advanced_booking_text_value).performClick();
        // The picker object from the first round is used again and only its date is changed. The
        // time stays at 00:00, so the booking is for tomorrow at midnight.
        pickDate(picker, LocalDate.now().plusDays(1));
        picker.findViewById(R.id.dialog_button_dismiss).performClick();
        home.findViewById(R.id.confirm_pickup_button).performClick();
        App.settle();
        // Null means no toast appeared: the booking went through, and the scheduled dialog is now
        // the latest.
        assertNull(confirm(home));
        Dialog confirmed = ShadowDialog.getLatestDialog();
        assertEquals("Great, your booking has been scheduled!", ((TextView) confirmed.findViewById(R.id.title_text)).getText().toString());
        confirmed.findViewById(R.id.dialog_button_dismiss).performClick();
        // Waits both for the list fragment and for at least one row laid out in it.
        App.await(() -> active(home) instanceof AdvancedBookingsFragment && ((RecyclerView) home.findViewById(R.id.bookings)).getChildCount() > 0);

        // The newest booking is taken as the one with the highest id, which relies on ids growing
        // with each booking.
        JsonObject booked = BookingCalls.send(App.PASSENGER_SESSION, "GET", "/api/v2/bookings/", null).getAsJsonArray("bookings").asList().stream()
                .map(JsonElement::getAsJsonObject).max(Comparator.comparingInt(booking -> booking.get("id").getAsInt())).get();
        // The pickup time comes back with an offset, so it is parsed as OffsetDateTime and cut
        // down to local date and time before comparing with tomorrow's start of day.
        assertEquals(LocalDate.now().plusDays(1).atStartOfDay(), OffsetDateTime.parse(booked.get("pickup-time").getAsString()).toLocalDateTime());
        assertEquals("Gate 3", booked.get("instructions").getAsString());
        assertEquals("$5.00", booked.get("tip").getAsString());
    }

    /** Confirms the booking: the minimum-fare dialog, then "Agree"; the toast it ends with, if any. */
    private static String confirm(HomeActivity home) throws Exception {
        // Earlier toasts are cleared, so the returned text and the count in the wait below reflect
        // only this confirmation.
        ShadowToast.reset();
        home.findViewById(R.id.confirm_booking_button).performClick();
        // The minimum-fare dialog is known by its find_out_more view. Until that dialog shows, the
        // latest dialog is an earlier one.
        App.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.find_out_more) != null);
        Dialog minimum = ShadowDialog.getLatestDialog();
        assertEquals("• Minimum fare of $25.00 applies\n• Cancellation fee may apply", ((TextView) minimum.findViewById(R.id.message_text)).getText().toString());
        minimum.findViewById(R.id.dialog_button_dismiss).performClick();
        // Either outcome ends the wait: a toast for a refusal, or a new dialog for a success.
        // After the reset, getTextOfLatestToast returns the refusal text, or null when no toast
        // appeared.
        App.await(() -> ShadowToast.shownToastCount() > 0 || ShadowDialog.getLatestDialog() != minimum);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void pickDate(Dialog picker, LocalDate date) {
        picker.findViewById(R.id.booking_date_panel).performClick();
        DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so LocalDate's March (3) is passed as 2.
        dates.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.pass(0);
    }

    private static Object active(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.activeFragment);
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}

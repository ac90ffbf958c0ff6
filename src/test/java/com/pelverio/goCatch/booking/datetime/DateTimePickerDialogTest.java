package com.pelverio.goCatch.booking.datetime;

import static com.pelverio.goCatch.home.ui.JobDetailsFragmentTest.home;
import static com.pelverio.goCatch.home.ui.JobDetailsFragmentTest.text;
import static com.pelverio.goCatch.support.Trip.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.support.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerDialogTest {

    /**
     * "Right now" opens the picker an hour and ten minutes ahead; the time picked and saved goes to
     * TripContext and the panel schedules; "I need a ride now" clears it.
     */
    @Test
    public void theAdvanceBookingTimeIsPickedFromHome() throws Exception {
        HomeActivity home = home();
        // 70 minutes ahead: at 20:00, for example, the picker should show 9:10 PM, and its date is
        // the one the saved time keeps.
        LocalDateTime proposed = LocalDateTime.now().plusMinutes(70);
        home.findViewById(R.id.advanced_booking_text_value).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals(proposed.format(DateTimeFormatter.ofPattern("EEE, MMM d")), text(picker, R.id.booking_date));
        // The picker shows AM and PM in capitals, so the formatted expectation is upper-cased
        // before comparing.
        assertEquals(proposed.format(DateTimeFormatter.ofPattern("h:mm a")).toUpperCase(), text(picker, R.id.booking_time));

        picker.findViewById(R.id.booking_time_panel).performClick();
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(21, 40);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        picker.findViewById(R.id.dialog_button_dismiss).performClick();
        App.settle();
        // Only the clock time was changed, so the booking keeps the proposed date: a proposal of 4
        // Mar 20:10 becomes 4 Mar 21:40.
        LocalDateTime booked = proposed.toLocalDate().atTime(21, 40);
        assertEquals(booked, TripContext.getInstance().getExpiryTime());
        // Home's label puts the day before the month, unlike the picker, for example "Mon, 4 Mar,
        // 9:40 PM".
        assertEquals(booked.format(DateTimeFormatter.ofPattern("EEE, d MMM")) + ", 9:40 PM", text(home, R.id.advanced_booking_text_value));
        assertEquals("Schedule Taxi", text(home, R.id.confirm_pickup_button));
        assertEquals(View.GONE, home.findViewById(R.id.hail_and_pay_label).getVisibility());

        home.findViewById(R.id.advanced_booking_text_value).performClick();
        // The reopened picker is reached through the dialog object from the first round.
        picker.findViewById(R.id.need_a_ride_now).performClick();
        App.settle();
        assertNull(TripContext.getInstance().getExpiryTime());
        assertEquals("Right now", text(home, R.id.advanced_booking_text_value));
    }

    /** An existing booking reopens in five-minute slots: slot 7 of the minute wheel is :35. */
    @Test
    public void existingBookingTakesTheMinuteWheelInFiveMinuteSlots() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DateTimePickerDialog dialog = new DateTimePickerDialog(activity, LocalDateTime.of(2030, 3, 4, 10, 35), null);

        // onTimeSet gets a wheel slot, not a minute: slot 7 times 5 is 35, so hour 14 with slot 7
        // gives 14:35.
        dialog.onTimeSet(null, 14, 7);

        assertEquals(LocalDateTime.of(2030, 3, 4, 14, 35), dialog.init());
        assertEquals("2:35 PM", ((TextView) dialog.findViewById(R.id.booking_time)).getText().toString());
        // 4 March 2030 is a Monday, and the picker puts the month before the day.
        assertEquals("Mon, Mar 4", ((TextView) dialog.findViewById(R.id.booking_date)).getText().toString());
    }

    /** OK on the clock, unchanged, keeps an existing booking's minute (10:35, not 10:07). */
    @Test
    public void existingBookingKeepsItsMinuteThroughTheClock() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DateTimePickerDialog dialog = new DateTimePickerDialog(activity, LocalDateTime.of(2030, 3, 4, 10, 35), null);

        // OK is pressed without turning the wheel, so the clock sends back its starting slot. The
        // dialog must read that as 35 minutes, not as minute 7.
        dialog.findViewById(R.id.booking_time_panel).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(LocalDateTime.of(2030, 3, 4, 10, 35), dialog.init());
    }
}

package com.pelverio.goCatch.booking.datetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.pelverio.goCatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.Duration;
import org.threeten.bp.LocalDateTime;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerDialogTest {

    /** Without a booking time the picker proposes one hour ten minutes from now. */
    @Test
    public void newBookingStartsAnHourAndTenMinutesAhead() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocalDateTime before = LocalDateTime.now();

        DateTimePickerDialog dialog = new DateTimePickerDialog(activity, null, null);

        long minutesAhead = Duration.between(before, dialog.init()).toMinutes();
        assertTrue("was " + minutesAhead, minutesAhead >= 69 && minutesAhead <= 70);
    }

    /** An existing booking reopens in five-minute slots: slot 7 of the minute wheel is :35. */
    @Test
    public void existingBookingTakesTheMinuteWheelInFiveMinuteSlots() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DateTimePickerDialog dialog = new DateTimePickerDialog(activity, LocalDateTime.of(2030, 3, 4, 10, 35), null);

        dialog.onTimeSet(null, 14, 7);

        assertEquals(LocalDateTime.of(2030, 3, 4, 14, 35), dialog.init());
        assertEquals("2:35 PM", ((TextView) dialog.findViewById(R.id.booking_time)).getText().toString());
        assertEquals("Mon, Mar 4", ((TextView) dialog.findViewById(R.id.booking_date)).getText().toString());
    }
}

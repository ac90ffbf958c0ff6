/*
 * A dialog for choosing an advance-booking date and time, made of two text panels that open the
 * platform date and time pickers. selectedDateTime holds the current choice. It starts 1 hour 10
 * minutes after construction unless an existing selection is passed in. Dates are limited to the
 * range from construction time to 365 days later. The first date choice opens the time picker on
 * its own. When reflection succeeds, the minute wheel is cut to five-minute slots and onTimeSet
 * turns the slot index back into minutes. init returns the result.
 */
package com.pelverio.goCatch.booking.datetime;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Build;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.segmented.GenericDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

public class DateTimePickerDialog
        extends GenericDialog
        implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener {

    private View datePanel, timePanel;
    private TextView date, time;
    /**
     * All three fields are set to the time of construction; minBookable is never changed after
     * that.
     */
    private LocalDateTime selectedDateTime = LocalDateTime.now();
    private LocalDateTime minBookable = LocalDateTime.now();
    private LocalDateTime maxBookable = LocalDateTime.now();
    /**
     * When true, onTimeSet treats the minute it receives as a slot index and multiplies it by 5.
     */
    private boolean fiveMinuteSteps;
    /**
     * Makes sure the time picker opens on its own only after the first date choice.
     */
    private boolean dateChosen;

    public DateTimePickerDialog(Activity context, LocalDateTime existingSelection, View.OnClickListener okClickListener) {
        super(context, null, R.drawable.advance_booking_dialog_clock, R.layout.advance_booking_datetime_select, "Save", okClickListener);
        initWithSelection(existingSelection);
    }

    private void initWithSelection(LocalDateTime existingSelection) {
        datePanel = findViewById(R.id.booking_date_panel);
        timePanel = findViewById(R.id.booking_time_panel);
        date = (TextView) findViewById(R.id.booking_date);
        time = (TextView) findViewById(R.id.booking_time);
        datePanel.setOnClickListener(this);
        timePanel.setOnClickListener(this);

        dateChosen = false;

        // For example, a dialog built at 09:00 allows dates up to 09:00 on the day 365 days later.
        maxBookable = minBookable.plusDays(365);
        // For example, built at 14:55, the default choice is 16:05.
        selectedDateTime = selectedDateTime.plusHours(1).plusMinutes(10);

        int year = selectedDateTime.getYear(), month = selectedDateTime.getMonthValue(), day = selectedDateTime.getDayOfMonth();
        int hour = selectedDateTime.getHour(), minute = selectedDateTime.getMinute();
        if (existingSelection != null) {
            year = existingSelection.getYear();
            month = existingSelection.getMonthValue();
            day = existingSelection.getDayOfMonth();
            hour = existingSelection.getHour();
            minute = existingSelection.getMinute();
            // An existing selection turns on slot mode before any picker has been opened.
            fiveMinuteSteps = true;
        }

        // setDate keeps the time of day and setTime keeps the date, so each call changes only its
        // own part.
        setDate(year, month, day);
        setTime(hour, minute);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.booking_date_panel:
                int year = selectedDateTime.getYear(), month = selectedDateTime.getMonthValue(), day = selectedDateTime.getDayOfMonth();
                // DatePickerDialog counts months from zero; onDateSet adds the 1 back.
                DatePickerDialog datePicker = new DatePickerDialog(getContext(), this, year, month - 1, day);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // DatePicker takes limits as epoch milliseconds, so each bound is converted in
                    // the system default zone.
                    datePicker.getDatePicker().setMinDate(minBookable.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
                    datePicker.getDatePicker().setMaxDate(maxBookable.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
                }
                datePicker.show();
                break;
            case R.id.booking_time_panel:
                int hour = selectedDateTime.getHour();
                // The picker starts on plain minutes; five-minute mode moves it to the slot index
                int minute = selectedDateTime.getMinute();
                // false selects the 12-hour display, which matches the "h:mm a" label.
                TimePickerDialog timePicker = new TimePickerDialog(getContext(), this, hour, minute, false);
                // The dialog is shown first so its view tree exists for the reflective lookup.
                timePicker.show();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    enableFiveMinuteSteps(timePicker);
                }
                break;
        }
    }

    /**
     * Looks up the platform's internal minute picker by reflection and limits it to
     * five-minute slots; falls back to plain minutes when that is not possible.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void enableFiveMinuteSteps(TimePickerDialog dialog) {
        try {
            // Any missing class or field, or any failed cast, ends in the catch block, which
            // leaves the picker on plain minutes.
            Class<?> classForId = Class.forName("com.android.internal.R$id");
            Field field_Minutes = classForId.getField("minute");
            Field field_TimePicker = classForId.getField("timePicker");
            TimePicker timePicker = (TimePicker) dialog.findViewById(field_TimePicker.getInt(null));
            NumberPicker minutePicker = (NumberPicker) timePicker.findViewById(field_Minutes.getInt(null));

            minutePicker.setMinValue(0);
            // Twelve slots, 0 to 11, labelled 00, 05 and so on up to 55.
            minutePicker.setMaxValue(11);

            List<String> displayedValues = new ArrayList<String>();
            for (int i = 0; i < 60; i += 5) {
                displayedValues.add(String.format("%02d", i));
            }
            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
            // Rounds down to a slot: minute 37 gives 37 / 5 = 7, which shows as "35".
            minutePicker.setValue(selectedDateTime.getMinute() / 5);

            minutePicker.setWrapSelectorWheel(true);
            fiveMinuteSteps = true;
        } catch (Exception e) {
            fiveMinuteSteps = false;
        }
    }

    private void setDate(int year, int month, int day) {
        selectedDateTime = LocalDateTime.of(LocalDate.of(year, month, day), selectedDateTime.toLocalTime());
        date.setText(selectedDateTime.format(DateTimeFormatter.ofPattern("EEE, MMM d")));
    }

    private void setTime(int hour, int minute) {
        LocalTime time = LocalTime.of(hour, minute);
        selectedDateTime = LocalDateTime.of(selectedDateTime.toLocalDate(), time);
        // Uppercasing keeps the AM/PM marker in capitals, for example 4:05 PM.
        this.time.setText(selectedDateTime.format(DateTimeFormatter.ofPattern("h:mm a")).toUpperCase());
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        setDate(year, month + 1, dayOfMonth);
        if (!dateChosen) {
            dateChosen = true;
            // A simulated click on timePanel runs onClick, which opens the time picker.
            timePanel.performClick();
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        if (fiveMinuteSteps && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // For example, slot 7 becomes minute 35.
            minute *= 5;
        }
        setTime(hour, minute);
    }

    /**
     * Only returns the current selection; it does not reset anything.
     */
    public LocalDateTime init() {
        return selectedDateTime;
    }
}

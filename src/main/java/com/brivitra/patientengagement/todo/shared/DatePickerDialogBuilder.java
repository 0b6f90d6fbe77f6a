/*
 * Overrides create to build a fresh DatePicker from the stored calendars and make it the dialog's
 * view; the setters only record values, which take effect at create.
 */
package com.brivitra.patientengagement.todo.shared;

import android.content.Context;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

/**
 * Builder for an alert dialog showing a date picker that starts at a date and may be limited to a
 * first and last day.
 */
public class DatePickerDialogBuilder extends AlertDialog.Builder {
    private Calendar date;
    private Calendar minDate;
    private Calendar maxDate;
    private DatePicker.OnDateChangedListener dateChangedListener;

    public DatePickerDialogBuilder(Context context) {
        super(context);
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public void setMinDate(Calendar minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(Calendar maxDate) {
        this.maxDate = maxDate;
    }

    public void setOnDateChangedListener(DatePicker.OnDateChangedListener listener) {
        this.dateChangedListener = listener;
    }

    @Override
    public AlertDialog create() {
        DatePicker datePicker = new DatePicker(getContext());
        // date must be set before create. Calendar months are zero-based like the picker's, so
        // they pass straight through; the listener may be null.
        datePicker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), dateChangedListener);
        // A limit applies only when it was set; otherwise the picker keeps its own range.
        if (minDate != null) {
            datePicker.setMinDate(minDate.getTimeInMillis());
        }
        if (maxDate != null) {
            datePicker.setMaxDate(maxDate.getTimeInMillis());
        }
        // The view is set before super.create, which builds the dialog with it.
        setView(datePicker);
        return super.create();
    }
}

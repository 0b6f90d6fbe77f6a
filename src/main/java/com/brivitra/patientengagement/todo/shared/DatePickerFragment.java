/*
 * Shows a date picker dialog whose outcome goes to its target fragment, which must implement
 * DatePickerCallback and is looked up in onAttach, so setTargetFragment has to be called before
 * the fragment is attached. Default date, allowed range, texts and time zone come from the
 * constructor or restored state; onCreateDialog builds the dialog and onDateChanged tracks the
 * picked date. dismissType is shared by onClick and onDismiss to tell a button press from a plain
 * dismiss, and once onDismiss reports, the listener is dropped. Every field survives recreation
 * through matching keys in onSaveInstanceState and onCreate.
 */
package com.brivitra.patientengagement.todo.shared;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Instances of this class will display a date picker dialog window. The date picker also provides
 * a way to leave the date unspecified. By default, the dialog displays a default accept button
 * and reject button text.
 * <p/>
 * It is up to the target fragment to implement the
 * DatePickerFragment.DatePickerCallback interface to utilize this class.
 */
public class DatePickerFragment extends DialogFragment implements DatePicker.OnDateChangedListener, DialogInterface.OnClickListener {

    private static final String SELECTED_YEAR_KEY = "epic.mychart.android.library.fragments.WPDatePickerFragment#_selectedYear";
    private static final String SELECTED_MONTH_KEY = "epic.mychart.android.library.fragments.WPDatePickerFragment#_selectedMonth";
    private static final String SELECTED_DAY_KEY = "epic.mychart.android.library.fragments.WPDatePickerFragment#_selectedDay";
    /**
     * Starts as Cancel so a dismiss with no button press reports onCancel; onClick switches it to
     * Select first.
     */
    private DismissType dismissType = DismissType.Cancel;
    //The starting values for day/month/year in the picker
    private int defaultDay;
    /**
     * Zero-based as in Calendar.MONTH, so 0 is January.
     */
    private int defaultMonth;
    private int defaultYear;
    /**
     * Last date reported by the picker, copied from the defaults when the dialog is first built;
     * the positive button sends these values.
     */
    private int selectedDay;
    private int selectedMonth;
    private int selectedYear;
    private DatePickerCallback listener;
    /**
     * Decides in onCreateDialog whether today is an upper bound (Past), a lower bound (Future) or
     * neither (All).
     */
    private AllowedDateType allowedDateType;
    private CharSequence title;
    private CharSequence message;
    private CharSequence acceptText;
    private CharSequence rejectText;
    private TimeZone timeZone;

    /**
     * Used when the framework recreates the fragment; the -1 fields fall back to today in the
     * default time zone, with any date allowed.
     */
    public DatePickerFragment() {
        this(-1, -1, -1, AllowedDateType.All, null);
    }

    /**
     * Each negative field is replaced independently by that field of the current date in the given
     * zone: (-1, 0, 15) on a day in March gives January 15 of the current year. A null zone means
     * the device default.
     */
    public DatePickerFragment(int defaultYear, int defaultMonth, int defaultDay, AllowedDateType allowedDateType, TimeZone timeZone) {
        this.allowedDateType = allowedDateType;
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        this.timeZone = timeZone;
        if (defaultYear < 0 || defaultMonth < 0 || defaultDay < 0) {
            Calendar defaultDate = Calendar.getInstance(timeZone, LocaleUtil.getCurrentLocale());
            if (defaultYear < 0) {
                defaultYear = defaultDate.get(Calendar.YEAR);
            }
            if (defaultMonth < 0) {
                defaultMonth = defaultDate.get(Calendar.MONTH);
            }
            if (defaultDay < 0) {
                defaultDay = defaultDate.get(Calendar.DAY_OF_MONTH);
            }
        }
        this.defaultYear = defaultYear;
        this.defaultMonth = defaultMonth;
        this.defaultDay = defaultDay;
    }

    /**
     * Sets custom text to display on the reject button.
     */
    public void setRejectText(@Nullable CharSequence rejectText) {
        this.rejectText = rejectText;
    }

    /**
     * The callback is the target fragment, not the host context; without a target implementing
     * DatePickerCallback, attaching throws ClassCastException, whose message names the context.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment targetFragment = getTargetFragment();
        if (!(targetFragment instanceof DatePickerCallback)) {
            throw new ClassCastException(context.toString()
                    + " must implement " + DatePickerCallback.class.getName());
        }
        listener = (DatePickerCallback) targetFragment;
    }

    /**
     * Negative sends -1 for every field, meaning no date; positive sends the last date from
     * onDateChanged, or the default if the user changed nothing.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Either button has reported through onDateSet, so the dismiss that follows fires nothing.
        dismissType = DismissType.Select;
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                if (listener != null) {
                    listener.onDateSet(this, -1, -1, -1);
                }
                break;
            case DialogInterface.BUTTON_POSITIVE:
                if (listener != null) {
                    listener.onDateSet(this, selectedYear, selectedMonth, selectedDay);
                }
                break;
        }
    }

    /**
     * Restores everything onSaveInstanceState wrote, including the in-progress selection, before
     * onCreateDialog runs; each key must match its counterpart there exactly.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (null != savedInstanceState) {
            defaultYear = savedInstanceState.getInt("epic.mychart.android.library.fragments.WPDatePickerFragment#_defaultYear");
            defaultMonth = savedInstanceState.getInt("epic.mychart.android.library.fragments.WPDatePickerFragment#_defaultMonth");
            defaultDay = savedInstanceState.getInt("epic.mychart.android.library.fragments.WPDatePickerFragment#_defaultDay");
            allowedDateType = AllowedDateType.valueOf(savedInstanceState.getString("epic.mychart.android.library.fragments.WPDatePickerFragment#_allowedDateType"));
            // The zone travels as its ID; TimeZone.getTimeZone returns GMT for an ID it does not
            // recognize.
            timeZone = TimeZone.getTimeZone(savedInstanceState.getString("epic.mychart.android.library.fragments.WPDatePickerFragment#_tz"));
            message = savedInstanceState.getCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#_message");
            title = savedInstanceState.getCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#_title");
            acceptText = savedInstanceState.getCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#_acceptButton");
            rejectText = savedInstanceState.getCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#_rejectButton");
            selectedYear = savedInstanceState.getInt(SELECTED_YEAR_KEY);
            selectedMonth = savedInstanceState.getInt(SELECTED_MONTH_KEY);
            selectedDay = savedInstanceState.getInt(SELECTED_DAY_KEY);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialogBuilder builder = new DatePickerDialogBuilder(getActivity());
        Calendar dateToUse = Calendar.getInstance(timeZone, LocaleUtil.getCurrentLocale());
        // Clearing zeroes the time fields, so the picker gets midnight of the default date rather
        // than the current time of day.
        dateToUse.clear();
        dateToUse.set(defaultYear, defaultMonth, defaultDay);
        builder.setDate(dateToUse);
        //Set the default date for the picker, and save any selected date for when the selection callback is called
        if (savedInstanceState == null) {
            selectedYear = defaultYear;
            selectedMonth = defaultMonth;
            selectedDay = defaultDay;
        }
        if (!StringUtils.isBlank(message)) {
            builder.setMessage(message);
        }
        CharSequence rejectTextToUse = rejectText;
        CharSequence acceptTextToUse = acceptText;
        // Null or blank custom texts fall back to the leave-unspecified and done strings.
        if (StringUtils.isBlank(rejectTextToUse)) {
            rejectTextToUse = this.getString(R.string.wp_datetimepicker_buttonLeaveUnspecified);
        }
        if (StringUtils.isBlank(acceptTextToUse)) {
            acceptTextToUse = this.getString(R.string.wp_generic_done);
        }
        builder.setNegativeButton(rejectTextToUse, this);
        builder.setPositiveButton(acceptTextToUse, this);
        if (!StringUtils.isBlank(title)) {
            builder.setTitle(title);
        }
        builder.setOnCancelListener(this);
        builder.setOnDateChangedListener(this);

        //Set the date constraints on the picker
        Calendar minDate = Calendar.getInstance(timeZone, LocaleUtil.getCurrentLocale());
        Calendar maxDate = Calendar.getInstance(timeZone, LocaleUtil.getCurrentLocale());
        // Both bounds are the current moment in the configured zone: Past caps the picker at
        // today, Future starts it at today, All sets neither.
        switch (allowedDateType) {
            case Past:
                builder.setMaxDate(maxDate);
                break;
            case Future:
                builder.setMinDate(minDate);
                break;
            default:
                break;
        }
        return builder.create();
    }

    /**
     * Called on every change in the picker, so the positive button reports the most recent date;
     * month is zero-based.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = dayOfMonth;
    }

    /**
     * onCancel fires only when the dialog is dismissed without a button press; the listener is then
     * cleared so it fires only once.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            if (dismissType == DismissType.LeaveUnspecified) {
                //If a date is not specified, use -1 for the date fields.
                listener.onDateSet(this, -1, -1, -1);
            } else if (dismissType == DismissType.Cancel) {
                listener.onCancel();
            }
            listener = null;
        }
    }

    /**
     * Writes the constructor inputs, texts and current selection so a fragment rebuilt through the
     * no-arg constructor can restore them in onCreate; the zone goes in as its ID and the enum as
     * its name.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("epic.mychart.android.library.fragments.WPDatePickerFragment#_defaultYear", defaultYear);
        savedInstanceState.putInt("epic.mychart.android.library.fragments.WPDatePickerFragment#_defaultMonth", defaultMonth);
        savedInstanceState.putInt("epic.mychart.android.library.fragments.WPDatePickerFragment#_defaultDay", defaultDay);
        savedInstanceState.putString("epic.mychart.android.library.fragments.WPDatePickerFragment#_tz", timeZone.getID());
        savedInstanceState.putCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#_message", message);
        savedInstanceState.putString("epic.mychart.android.library.fragments.WPDatePickerFragment#_allowedDateType", allowedDateType.name());
        savedInstanceState.putCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#_title", title);
        savedInstanceState.putCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#_acceptButton", acceptText);
        savedInstanceState.putCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#_rejectButton", rejectText);
        savedInstanceState.putInt(SELECTED_YEAR_KEY, selectedYear);
        savedInstanceState.putInt(SELECTED_MONTH_KEY, selectedMonth);
        savedInstanceState.putInt(SELECTED_DAY_KEY, selectedDay);
    }

    /**
     * Which dates the picker allows.
     */
    public enum AllowedDateType {
        All,    //Any date
        Past,    //Present and past dates
        Future,    //Present and future dates
    }

    /**
     * Implemented by the target fragment; month is zero-based, and -1 in all three fields means
     * the date was left unspecified. The return value is not read here.
     */
    public interface DatePickerCallback {
        boolean onDateSet(DatePickerFragment datePickerFragment, int year, int month, int day);

        void onCancel();
    }

    /**
     * Indicates the type of action that caused the date picker to be dismissed; this affects which
     * callbacks are fired.
     */
    private enum DismissType {
        /**
         * A button was pressed and has already reported in onClick.
         */
        Select,
        LeaveUnspecified,
        /**
         * Default: dismissed with no button press, reported through onCancel.
         */
        Cancel
    }
}

/*
 * Shows a TimePicker inside an AlertDialog and reports the outcome to a TimePickerListener.
 * newInstance puts the start hour and minute, the allowed type and the zone ID into the arguments.
 * The listener and button labels are plain fields set through the chained setters before show.
 * Both dialog buttons come back to onClick, which checks the picked time against the current time
 * of day in the stored zone before calling onTimeSet.
 */
package com.brivitra.patientengagement.todo.shared;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A dialog to pick a time of day. The listener gets the picked hour and minute, or hears that the
 * user cancelled.
 */
public class TimePickerFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Which times the picker allows, relative to now.
     */
    public enum AllowedTimeType { All, Past, Future }

    public interface TimePickerListener {
        /**
         * @return whether the time was accepted
         */
        boolean onTimeSet(TimePickerFragment timePicker, int hour, int minute);

        void onTimePickerCancelled(boolean isCanceled);
    }

    /**
     * Argument keys; the zone is kept by its ID string, and isAllowed turns it back into a
     * TimeZone.
     */
    private static final String ARG_HOUR = "ToDo.shared.TimePickerFragment#hour";
    private static final String ARG_MINUTE = "ToDo.shared.TimePickerFragment#minute";
    private static final String ARG_ALLOWED = "ToDo.shared.TimePickerFragment#allowed";
    private static final String ARG_TZ = "ToDo.shared.TimePickerFragment#tz";

    /**
     * Not kept in the arguments; while it is null, button clicks are ignored.
     */
    private TimePickerListener listener;
    private CharSequence okButtonText;
    private CharSequence cancelButtonText;
    private TimePicker timePicker;

    /**
     * A negative hour or minute starts at the current time in the zone, the device's when null.
     */
    public static TimePickerFragment newInstance(int hour, int minute, AllowedTimeType allowedTimeType, TimeZone timeZone) {
        TimeZone zone = timeZone == null ? TimeZone.getDefault() : timeZone;
        Calendar now = Calendar.getInstance(zone);
        Bundle args = new Bundle();
        // For example, newInstance(-1, -1, …) at 09:12 stores hour 9 and minute 12.
        args.putInt(ARG_HOUR, hour < 0 ? now.get(Calendar.HOUR_OF_DAY) : hour);
        args.putInt(ARG_MINUTE, minute < 0 ? now.get(Calendar.MINUTE) : minute);
        args.putString(ARG_ALLOWED, allowedTimeType.name());
        args.putString(ARG_TZ, zone.getID());
        TimePickerFragment fragment = new TimePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public TimePickerFragment setOkButtonText(CharSequence text) {
        okButtonText = text;
        return this;
    }

    public TimePickerFragment setCancelButtonText(CharSequence text) {
        cancelButtonText = text;
        return this;
    }

    public TimePickerFragment setListener(TimePickerListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        timePicker = new TimePicker(requireContext());
        timePicker.setHour(requireArguments().getInt(ARG_HOUR));
        timePicker.setMinute(requireArguments().getInt(ARG_MINUTE));
        return new AlertDialog.Builder(requireContext())
                .setView(timePicker)
                .setPositiveButton(StringUtils.isBlank(okButtonText) ? getString(R.string.wp_generic_ok) : okButtonText, this)
                .setNegativeButton(StringUtils.isBlank(cancelButtonText) ? getString(R.string.wp_todo_personalize_timepicker_cancel) : cancelButtonText, this)
                .create();
    }

    /**
     * A time outside the allowed range reaches the listener as -1, -1.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener == null) {
            return;
        }
        // Every button but the positive one reports a cancel, always with true.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            listener.onTimePickerCancelled(true);
        } else if (isAllowed(timePicker.getHour(), timePicker.getMinute())) {
            listener.onTimeSet(this, timePicker.getHour(), timePicker.getMinute());
        } else {
            listener.onTimeSet(this, -1, -1);
        }
    }

    private boolean isAllowed(int hour, int minute) {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone(requireArguments().getString(ARG_TZ)));
        // Times become minutes since midnight: 14:30 is 870 and a current 09:05 is 545, so Future
        // accepts it (870 >= 545) and Past refuses it. Only the time of day counts, not the date,
        // and the current minute itself passes under both.
        int picked = hour * 60 + minute;
        int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // The type was stored by name, so valueOf restores it; All allows every time.
        switch (AllowedTimeType.valueOf(requireArguments().getString(ARG_ALLOWED))) {
            case Past:
                return picked <= current;
            case Future:
                return picked >= current;
            default:
                return true;
        }
    }
}

package epic.mychart.android.library.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.TimePickerDialogBuilder;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.TextUtils2;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A class to display a time picker dialog for use in selecting a time.
 */
public class TimePickerFragment extends DialogFragment implements TimePicker.OnTimeChangedListener, DialogInterface.OnClickListener {

    private static final String ARG_TZ = "epic.mychart.android.library.fragments.WPTimePickerFragment#tz";
    private static final String ARG_DEFAULT_HOUR = "epic.mychart.android.library.fragments.WPTimePickerFragment#defaultHour";
    private static final String ARG_DEFAULT_MINUTE = "epic.mychart.android.library.fragments.WPTimePickerFragment#defaultMinute";
    private static final String ARG_TIME_CONSTRAINT = "epic.mychart.android.library.fragments.WPTimePickerFragment#allowedType";
    private static final String ARG_MESSAGE = "epic.mychart.android.library.fragments.WPTimePickerFragment#message";
    private static final String ARG_TITLE = "epic.mychart.android.library.fragments.WPTimePickerFragment#title";
    private static final String ARG_ACCEPT_BUTTON = "epic.mychart.android.library.fragments.WPTimePickerFragment#acceptButton";
    private static final String ARG_REJECT_BUTTON = "epic.mychart.android.library.fragments.WPTimePickerFragment#rejectButton";
    private static final String ARG_SELECTED_HOUR = "epic.mychart.android.library.fragments.WPTimePickerFragment#selectedHour";
    private static final String ARG_SELECTED_MINUTE = "epic.mychart.android.library.fragments.WPTimePickerFragment#selectedMinute";

    /**
     * Constant for specifying specific time frame constraints.
     */
    public enum AllowedTimeType { All, Past, Future }

    /**
     * The interface an Activity should implement to listen for WPTimePickerFragment events.
     */
    public interface TimePickerListener {

        /**
         * Called when a button of the time picker dialog is clicked. When the user selects a time using
         * the dialog's "positive" button, the selected time is passed. When the user clicks the "negative"
         * button, -1 is passed for both the hour and the minute.
         *
         * @param dialogFragment The time picker fragment that is displayed
         * @param hour Hour of day selected (in 24-hour time)
         * @param minute Minute selected
         * @return <code>true</code> if the time is a valid selection.  Otherwise return <code>false</code>.
         */
        boolean onTimeSet(TimePickerFragment dialogFragment, int hour, int minute);

        /**
         * Called when the time picker dialog is dismissed as is associated with an Activity.
         *
         * @param okayed <code>true</code> if a time was selected and accepted by clicking the
         *               positive button of the dialog, <code>false</code> if the dialog was
         *               dismissed in any other way.
         */
        void onPickerDismissed(boolean okayed);
    }

    /**
     * Builds a picker whose hour and minute are captured once, at creation. A negative hour or
     * minute is replaced by the current time in the given zone, and a null zone means the device
     * default. The constraint is stored by enum name, so timeConstraint must not be null.
     */
    public static TimePickerFragment newInstance(int defaultHour, int defaultMinute, AllowedTimeType timeConstraint, TimeZone tz) {
        TimePickerFragment f = new TimePickerFragment();
        Bundle args = new Bundle();
        if (tz == null) {
            tz = TimeZone.getDefault();
        }
        args.putString(ARG_TZ, tz.getID());

        // Use the current time as defaults if invalid parameters passed in.
        if (defaultHour < 0 || defaultMinute < 0) {
            // The calendar is read only when at least one value is negative. Each field is
            // replaced on its own, so (-1, 30) keeps minute 30 and takes the current hour.
            Calendar calendar = Calendar.getInstance(tz, LocaleUtil.getFormatterJavaLocale());
            if (defaultHour < 0)
                defaultHour = calendar.get(Calendar.HOUR_OF_DAY);
            if (defaultMinute < 0)
                defaultMinute = calendar.get(Calendar.MINUTE);
        }
        args.putInt(ARG_DEFAULT_HOUR, defaultHour);
        args.putInt(ARG_DEFAULT_MINUTE, defaultMinute);
        args.putString(ARG_TIME_CONSTRAINT, timeConstraint.name());
        f.setArguments(args);
        return f;
    }

    private int defaultHour;
    private int defaultMinute;
    private int selectedHour = -1;
    private int selectedMinute = -1;
    private TimeZone tz;
    private TimePickerListener listener;
    private AllowedTimeType allowedTimeType;
    /**
     * Stays false for a negative click or any other dismissal, and onDismiss reports this value to
     * the listener.
     */
    private boolean okayed; // Set if time accepted via done button.
    private CharSequence message;
    private CharSequence title;
    private CharSequence acceptButtonText;
    private CharSequence rejectButtonText;

    /**
     * Text, message and title set through these setters are not put in the arguments. After a
     * restore they come back only through onSaveInstanceState, and only when the arguments bundle
     * was cleared first.
     */
    public void setAcceptButtonText(CharSequence text) {
        this.acceptButtonText = text;
    }

    public void setMessage(CharSequence message) {
        this.message= message;
    }

    public void setRejectButtonText(CharSequence text) {
        this.rejectButtonText = text;
    }

    public void setTitle (CharSequence title) {
        this.title = title;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement TimePickerListener. The cast is checked here, so a
        // wrong host fails on attach rather than on the first click.
        try {
            listener = (TimePickerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " does not implement epic.mychart.android.library.fragments.WPTimePickerFragment.WPTimePickerListener");
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                // Hour and minute of -1 are the agreed signal that the user chose to leave the
                // time unspecified. The return value of onTimeSet is ignored in both branches.
                listener.onTimeSet(this, -1, -1);
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // This must be set before the callback, and before the dismiss that follows the
                // click, so that onPickerDismissed receives true.
                okayed = true; // Signify that 'listener.onTimeSet()' call originates from positive button.
                listener.onTimeSet(this, selectedHour, selectedMinute);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Bundle args = getArguments();
        // A non-empty arguments bundle takes priority over saved state. Because onDestroyView
        // empties the arguments, a recreated fragment falls through to savedState, which is also
        // the only path that restores the custom texts.
        if (args != null && args.size() > 0) {
            defaultHour = args.getInt(ARG_DEFAULT_HOUR);
            defaultMinute = args.getInt(ARG_DEFAULT_MINUTE);
            // TimeZone.getTimeZone returns GMT for an unknown ID rather than throwing.
            tz = TimeZone.getTimeZone(args.getString(ARG_TZ));
            allowedTimeType = AllowedTimeType.valueOf(args.getString(ARG_TIME_CONSTRAINT));
        } else if (savedState != null) {
            defaultHour = savedState.getInt(ARG_DEFAULT_HOUR);
            defaultMinute = savedState.getInt(ARG_DEFAULT_MINUTE);
            allowedTimeType = AllowedTimeType.valueOf(savedState.getString(ARG_TIME_CONSTRAINT));
            tz = TimeZone.getTimeZone(savedState.getString(ARG_TZ));
            message = savedState.getCharSequence(ARG_MESSAGE);
            title = savedState.getCharSequence(ARG_TITLE);
            acceptButtonText = savedState.getCharSequence(ARG_ACCEPT_BUTTON);
            rejectButtonText = savedState.getCharSequence(ARG_REJECT_BUTTON);

        } else {
            // This is the fallback when the fragment was built without newInstance and has no
            // saved state: the current time, device zone and no constraint.
            tz = TimeZone.getDefault();
            Calendar calendar = Calendar.getInstance(tz, LocaleUtil.getFormatterJavaLocale());
            defaultHour = calendar.get(Calendar.HOUR_OF_DAY);
            defaultMinute = calendar.get(Calendar.MINUTE);
            allowedTimeType = AllowedTimeType.All;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create the dialog
        TimePickerDialogBuilder dialogBuilder = new TimePickerDialogBuilder(getActivity());
        dialogBuilder.setTime(defaultHour, defaultMinute);
        // The selection starts at the default, so accepting without moving the picker reports the
        // default time; a recreated dialog keeps the time the user had picked.
        selectedHour = savedInstanceState == null ? defaultHour : savedInstanceState.getInt(ARG_SELECTED_HOUR);
        selectedMinute = savedInstanceState == null ? defaultMinute : savedInstanceState.getInt(ARG_SELECTED_MINUTE);

        if (!TextUtils2.isNullOrEmpty(message)) {
            dialogBuilder.setMessage(message);
        }

        // Use the default button strings if custom ones are not set
        CharSequence acceptText = acceptButtonText;
        CharSequence rejectText = rejectButtonText;

        if (TextUtils2.isNullOrEmpty(acceptText)) {
            acceptText = getString(R.string.wp_generic_done);
        }

        if (TextUtils2.isNullOrEmpty(rejectText)) {
            rejectText = getString(R.string.wp_datetimepicker_buttonLeaveUnspecified);
        }

        // Both buttons route to this fragment's onClick, which tells them apart by the 'which'
        // constant.
        dialogBuilder.setNegativeButton(rejectText, this);
        dialogBuilder.setPositiveButton(acceptText, this);
        if (!TextUtils2.isNullOrEmpty(title)) {
            dialogBuilder.setTitle(title);
        }
        dialogBuilder.setOnDismissListener(this);
        dialogBuilder.setOnTimeChangedListener(this);

        // Constrain picker according to specified time type.
        Calendar calendar = Calendar.getInstance(tz, LocaleUtil.getFormatterJavaLocale());


        switch( allowedTimeType) {
            case Future:
                dialogBuilder.setMinTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                break;
            case Past:
                dialogBuilder.setMaxTime(calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
                break;
            case All:
            default:
                break;

        }
        return dialogBuilder.create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This empties the arguments so that the next onCreate reads savedState, which holds the
        // custom texts that newInstance never stored. getArguments() is null without newInstance.
        Bundle args = getArguments();
        if (args != null) {
            args.clear();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The null check keeps onPickerDismissed from firing twice if the dialog is dismissed
        // again after the listener was cleared.
        if (listener != null) {
            listener.onPickerDismissed(okayed);

            // Clear out the listener now that the fragment is dismissed, so that we don't
            // hold a reference to the ctx it belongs to.
            listener = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_DEFAULT_HOUR, defaultHour);
        outState.putInt(ARG_DEFAULT_MINUTE, defaultMinute);
        // tz must already be set, which onCreate guarantees on every path. Each key matches the
        // one read in onCreate's savedState branch.
        outState.putString(ARG_TZ, tz.getID());
        outState.putCharSequence(ARG_MESSAGE, message);
        outState.putString(ARG_TIME_CONSTRAINT, allowedTimeType.name());
        outState.putCharSequence(ARG_TITLE, title);
        outState.putCharSequence(ARG_REJECT_BUTTON, rejectButtonText);
        outState.putCharSequence(ARG_ACCEPT_BUTTON, acceptButtonText);
        outState.putInt(ARG_SELECTED_HOUR, selectedHour);
        outState.putInt(ARG_SELECTED_MINUTE, selectedMinute);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Tracks the live picker value, because the positive button reports these fields rather
        // than reading the picker.
        selectedHour = hourOfDay;
        selectedMinute = minute;
    }
}

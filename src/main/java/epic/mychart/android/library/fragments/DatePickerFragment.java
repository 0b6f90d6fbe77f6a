package epic.mychart.android.library.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.DatePickerDialogBuilder;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.TextUtils2;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A date picker displayed in a dialog.
 *
 */
public class DatePickerFragment extends DialogFragment implements DatePicker.OnDateChangedListener, DialogInterface.OnClickListener
{
    //region datepicker allowed types
    public enum AllowedDateType
    {
        /**All dates are valid.*/
        All,

        /**Only past dates are valid.*/
        Past,

        /**Only future dates are valid.*/
        Future
    }
    //endregion

    //region dismiss type
    private enum DismissType
    {
        /**User has selected a date.*/
        Select,

        /**User has clicked (or touched) the "leave date unspecified" button.*/
        LeaveUnspecified,

        /**User has clicked (or touched) the cancel button.*/
        Cancel
    }
    //endregion

    //region fields
    private AllowedDateType allowedDateType;

    /**
     * Never null after construction. The device default zone is used when none is given.
     */
    private TimeZone timeZone;

    /** The default year, month, and day, int values. */
    private int defaultYear, defaultMonth, defaultDay;

    private int selectedYear, selectedMonth, selectedDay;

    private CharSequence message, title, acceptButton, rejectButton;

    private final DismissType dismissType = DismissType.Cancel;

    private DatePickerListener listener;
    //endregion

    //region keys
    private static final String SELECTED_YEAR_KEY = "epic.mychart.android.library.fragments.WPDatePickerFragment#selectedYear";
    private static final String SELECTED_MONTH_KEY = "epic.mychart.android.library.fragments.WPDatePickerFragment#selectedMonth";
    private static final String SELECTED_DAY_KEY = "epic.mychart.android.library.fragments.WPDatePickerFragment#selectedDay";
    //endregion

    //region constructors/setters/getters
    /**
     * Creates a new date picker with a default set of values.
     *
     * @param defaultYear   the default year, if a negative value is passed, today's date is used.
     * @param defaultMonth  the default month, if a negative value is passed, today's date is used.
     * @param defaultDay    the default day, if a negative value is passed, today's date is used
     */
    public DatePickerFragment(int defaultYear, int defaultMonth, int defaultDay, AllowedDateType allowedDateType, TimeZone timeZone)
    {
        //use the default time zone if none is given, and today's values for any negative value.
        this.allowedDateType = allowedDateType;
        this.timeZone = timeZone == null ? TimeZone.getDefault() : timeZone;
        // Only the negative parts are replaced by today's value in this zone. For example, (2020,
        // -1, 5) keeps the year and the day and takes the current month. Months are zero-based, as
        // in Calendar.
        if(defaultYear < 0 || defaultMonth < 0 || defaultDay < 0)
        {
            Calendar now = Calendar.getInstance(this.timeZone, LocaleUtil.getFormatterJavaLocale());
            this.defaultYear = defaultYear < 0 ? now.get(Calendar.YEAR) : defaultYear;
            this.defaultMonth = defaultMonth < 0 ? now.get(Calendar.MONTH) : defaultMonth;
            this.defaultDay = defaultDay < 0 ? now.get(Calendar.DAY_OF_MONTH) : defaultDay;
        }
        else
        {
            this.defaultYear = defaultYear;
            this.defaultMonth = defaultMonth;
            this.defaultDay = defaultDay;
        }
    }

    /**
     * Used when the framework recreates the fragment. Saved state is then restored in onCreate.
     */
    public DatePickerFragment()
    {
        //empty constructor required
        this(-1, -1, -1, AllowedDateType.All, null);
    }

    /**
     * Sets the accept button text.
     * @param acceptButton
     */
    public void setAcceptButton(CharSequence acceptButton)
    {
        this.acceptButton = acceptButton;
    }

    /**
     * Sets the message that will be displayed in the picker.
     * @param message  the message
     */
    public void setMessage(CharSequence message)
    {
        this.message = message;
    }

    /**
     * Sets the reject button text.
     * @param rejectButton
     */
    public void setRejectButton(CharSequence rejectButton)
    {
        this.rejectButton = rejectButton;
    }

    /**
     * Sets the title of the picker.
     * @param title
     */
    public void setTitle(CharSequence title)
    {
        this.title = title;
    }
    //endregion

    //region lifecylce
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // The hosting activity must implement DatePickerListener. Otherwise attaching fails
            // with a ClassCastException that names the activity.
            listener = (DatePickerListener)activity;
        }
        catch(ClassCastException ex)
        {
            throw new ClassCastException(activity.toString()
                    + " does not implement "
                    + DatePickerListener.class.getName());
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch(which)
        {
            //Accept button.
            case DialogInterface.BUTTON_POSITIVE:
                // Sends the last date reported by onDateChanged, or the initial date if the user
                // never changed it.
                if(listener != null) listener.onDateSelected(this, selectedYear, selectedMonth, selectedDay);
                break;

            //Leave unspecified button.
            case DialogInterface.BUTTON_NEGATIVE:
                // -1 for every part tells the listener that the date is left unspecified.
                if(listener != null) listener.onDateSelected(this, -1, -1, -1);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Restores the fields written in onSaveInstanceState. The keys must match those used
        // there.
        if (savedInstanceState != null)
        {
            defaultYear = savedInstanceState.getInt("epic.mychart.android.library.fragments.WPDatePickerFragment#defaultYear");
            defaultMonth = savedInstanceState.getInt("epic.mychart.android.library.fragments.WPDatePickerFragment#defaultMonth");
            defaultDay = savedInstanceState.getInt("epic.mychart.android.library.fragments.WPDatePickerFragment#defaultDay");
            // The type is saved by enum name, so renaming a constant breaks restoring older saved
            // state.
            allowedDateType = AllowedDateType.valueOf(savedInstanceState.getString("epic.mychart.android.library.fragments.WPDatePickerFragment#allowedType"));
            // The zone is rebuilt from its saved ID.
            timeZone = TimeZone.getTimeZone(savedInstanceState.getString("epic.mychart.android.library.fragments.WPDatePickerFragment#tz"));
            message = savedInstanceState.getCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#message");
            title = savedInstanceState.getCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#title");
            acceptButton = savedInstanceState.getCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#acceptButton");
            rejectButton = savedInstanceState.getCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#rejectButton");
            selectedYear = savedInstanceState.getInt(SELECTED_YEAR_KEY);
            selectedMonth = savedInstanceState.getInt(SELECTED_MONTH_KEY);
            selectedDay = savedInstanceState.getInt(SELECTED_DAY_KEY);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        DatePickerDialogBuilder builder = new DatePickerDialogBuilder(getActivity());

        // Set the initial date based on default values provided to the constructor
        Calendar cal = Calendar.getInstance(timeZone, LocaleUtil.getFormatterJavaLocale());
        // clear() drops the time fields so that only the date set below remains, rather than the
        // current hour and minute.
        cal.clear();
        cal.set(defaultYear, defaultMonth, defaultDay);
        builder.setInitialDate(cal);

        // The selection starts at the initial date, so accepting without any change returns that
        // date.
        if(savedInstanceState == null)
        {
            selectedYear = defaultYear;
            selectedMonth = defaultMonth;
            selectedDay = defaultDay;
        }

        // Message (Prompt)
        if(!TextUtils2.isEmpty(message))
        {
            builder.setMessage(message);
        }

        CharSequence buttonRejectTitle = rejectButton;
        CharSequence buttonAcceptTitle = acceptButton;

        // Default button text, if none passed in
        if(TextUtils2.isEmpty(buttonRejectTitle))
        {
            buttonRejectTitle = getString(R.string.wp_datetimepicker_buttonLeaveUnspecified);
        }
        if(TextUtils2.isEmpty(buttonAcceptTitle))
        {
            buttonAcceptTitle = getString(R.string.wp_generic_done);
        }

        // Buttons
        builder.setNegativeButton(buttonRejectTitle, this);
        builder.setPositiveButton(buttonAcceptTitle, this);

        // Title
        if(!TextUtils2.isEmpty(title))
        {
            builder.setTitle(title);
        }

        // Dialog listeners
        builder.setDialogListener(this);
        builder.setOnDateChangedListener(this);

        // Past caps the picker at now, and Future makes now the earliest date. All leaves both
        // bounds open.
        Calendar now = Calendar.getInstance(timeZone, LocaleUtil.getFormatterJavaLocale());
        switch(allowedDateType)
        {
            case Past:
                builder.setMaxDate(now);
                break;
            case Future:
                builder.setMinDate(now);
                break;
        }

        // Create the dialog
        return builder.create();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        selectedYear = year;
        selectedMonth = monthOfYear;
        selectedDay = dayOfMonth;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        if(listener != null)
        {
            if(dismissType == DismissType.LeaveUnspecified) listener.onDateSelected(this, -1, -1, -1);
            else if(dismissType == DismissType.Cancel) listener.onDateCancelled();
            // The listener is dropped so that no further callbacks reach it until the next attach.
            listener = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putInt("epic.mychart.android.library.fragments.WPDatePickerFragment#defaultYear", defaultYear);
        outState.putInt("epic.mychart.android.library.fragments.WPDatePickerFragment#defaultMonth", defaultMonth);
        outState.putInt("epic.mychart.android.library.fragments.WPDatePickerFragment#defaultDay", defaultDay);
        // The zone is stored by ID and rebuilt with TimeZone.getTimeZone in onCreate.
        outState.putString("epic.mychart.android.library.fragments.WPDatePickerFragment#tz", timeZone.getID());
        outState.putCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#message", message);
        outState.putString("epic.mychart.android.library.fragments.WPDatePickerFragment#allowedType", allowedDateType.name());
        outState.putCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#title", title);
        outState.putCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#acceptButton", acceptButton);
        outState.putCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#rejectButton", rejectButton);
        outState.putInt(SELECTED_YEAR_KEY, selectedYear);
        outState.putInt(SELECTED_MONTH_KEY, selectedMonth);
        outState.putInt(SELECTED_DAY_KEY, selectedDay);
    }
    //endregion

    //region listener
    /**
     * Interface to notify listeners when a date has been selected, or when the user has chosen
     * to leave the date unspecified.
     */
    public interface DatePickerListener
    {
        /**
         * Method that gets called when the user has selected a date (or if the user has
         * decided to leave the date unspecified).
         * @param frag  the DatePicker fragment that the date was selected on.
         * @param year  the selected year, a negative value implies that the user has left the
         *              date unspecified.
         * @param month   the selected month, a negative value implies that the user has left the
         *                date unspecified.
         * @param day   the selected day of month, a negative value implies that the user has left the
         *              date unspecified.
         */
        boolean onDateSelected(DatePickerFragment frag, int year, int month, int day);

        /**
         * Method that gets called when the date picker is dismissed without
         * selecting a date, or leaving the date unspecified.
         */
        void onDateCancelled();
    }
    //endregion
}

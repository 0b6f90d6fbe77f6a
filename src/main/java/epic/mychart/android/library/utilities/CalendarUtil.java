/*
 * Two steps that fit together. requestCalendarAccess asks in a dialog whether to add a reminder
 * and reports the answer through the listener; getAddToCalendarIntent then builds an insert intent
 * for the calendar app from the appointment and that answer. The class writes nothing to the
 * calendar itself; it only builds the intent.
 */
package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.sharedmodel.Department;

import java.util.Date;

/**
 * Adds appointments to the device's calendar app.
 */
public final class CalendarUtil {

    /**
     * Told what the user chose when asked about adding an appointment to the calendar.
     */
    public interface OnCalendarChoiceListener {
        void onCalendarChoice(boolean addReminder);

        void onCancel();
    }

    private CalendarUtil() {
    }

    /**
     * Asks whether the calendar event should get a reminder, then passes on the answer.
     */
    public static void requestCalendarAccess(FragmentActivity activity, final OnCalendarChoiceListener listener) {
        // Yes and No report the choice. Dismissing with back or by tapping outside calls onCancel
        // instead, because the buttons dismiss the dialog without cancelling it, so the listener
        // hears exactly one of these calls.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.wp_calendar_add_title)
                .setMessage(R.string.wp_calendar_add_reminder_message)
                .setPositiveButton(R.string.wp_generic_yes, (dialog, which) -> listener.onCalendarChoice(true))
                .setNegativeButton(R.string.wp_generic_no, (dialog, which) -> listener.onCalendarChoice(false))
                .setOnCancelListener(dialog -> listener.onCancel())
                .show();
    }

    /**
     * @return An intent that opens the calendar app with an event for the appointment.
     */
    public static Intent getAddToCalendarIntent(Activity activity, Appointment appointment, boolean addReminder) {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, appointment.getTypeDisplayName(activity));
        Date start = appointment.getAdjustedDateTime();
        // Without a start time, neither a begin time nor an end time is put in the intent.
        if (start != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTime());
            Integer minutes = appointment.getDurationMinutes();
            if (minutes != null && minutes > 0) {
                // The end is the start plus the minutes in milliseconds, computed in long
                // arithmetic: 30 minutes adds 1,800,000 ms. A missing or non-positive duration
                // sends no end time.
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, start.getTime() + minutes * 60000L);
            }
        }
        Department department = appointment.getPrimaryDepartment();
        // Location is added only when both the department and its address exist; the text sent is
        // the address's toString.
        if (department != null && department.getAddress() != null) {
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, department.getAddress().toString());
        }
        // HAS_ALARM carries the user's answer about the reminder.
        intent.putExtra(CalendarContract.Events.HAS_ALARM, addReminder);
        return intent;
    }
}

package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.utilities.CalendarUtil;

/**
 * Callback that opens a calendar app to add an appointment, showing an alert if no calendar app is available.
 */
class CalendarAddCallback implements CalendarUtil.OnCalendarChoiceListener {
    final Activity activity;
    final Appointment appointment;
    final FutureAppointmentFragment fragment;
    final FutureAppointmentFragment outerFragment;

    /**
     * Constructor
     * @param outerFrag The fragment that created this callback.
     * @param activity The activity used to build the calendar intent and show alerts.
     * @param appointment The appointment to add to the calendar.
     * @param fragment The fragment that starts the calendar activity.
     */
    CalendarAddCallback(
            FutureAppointmentFragment outerFrag,
            Activity activity,
            Appointment appointment,
            FutureAppointmentFragment fragment) {
        this.outerFragment = outerFrag;
        this.activity = activity;
        this.appointment = appointment;
        this.fragment = fragment;
    }

    @Override
    public void onCalendarChoice(boolean addReminder) {
        // The intent is built from the activity, while the launch below goes through the fragment,
        // so any result is delivered to that fragment.
        Intent intent = CalendarUtil.getAddToCalendarIntent(activity, appointment, addReminder);
        try {
            fragment.startActivity(intent);
        } catch(Exception e) {
            AlertDialogs.showMessage(activity, R.string.wp_futureappointment_alert_nocalendar_message);
        }
    }

    /**
     * A cancelled choice needs no action; nothing has been started yet.
     */
    @Override
    public void onCancel() {

    }
}

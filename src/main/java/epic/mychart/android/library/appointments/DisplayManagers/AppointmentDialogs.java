package epic.mychart.android.library.appointments.DisplayManagers;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.RefreshCallback;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.RespondToOfferResponse;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.webapp.LoginTokenHelper;

import java.util.Date;
import java.util.TimeZone;

/**
 * Shows dialogs relating to scheduled appointments
 */
public final class AppointmentDialogs {
    private AppointmentDialogs() {}

    /**
     * Displays an alert dialog providing information about why the cancel failed
     *
     * @param context The context to display the dialog from
     * @param appointment The appointment that was being canceled
     */
    public static void showCancelErrorDialog(Context context, Appointment appointment) {
        // Visits flagged by isUpcomingED get the visit wording, and every other appointment gets
        // the appointment wording. The title is shared by both.
        final int messageResourceId = appointment.isUpcomingED() ? R.string.wp_visit_error_cancel_alert_message
                : R.string.wp_appointment_error_cancel_alert_message;
        AlertDialogs.showTitledMessage(context, R.string.wp_appointment_error_cancel_alert_title, messageResourceId);
    }
    /**
     * Shows the wait list removal confirmation dialog
     * @param context The context to show the dialog in
     * @param callback The callback to be called when the user confirms
     */
    public static void showWaitListRemovalDialog(Context context, final RefreshCallback callback) {
        // Button labels come from the display manager, so only the title, message and two button
        // texts are decided there.
        final AppointmentDisplayManager.WaitListRemovalAlert alert = AppointmentDisplayManager.waitListRemovalConfirmation(context);
        AlertDialogs.showYesNoDialog(
                context,
                alert.title,
                alert.message,
                alert.getOffAction,
                alert.stayOnAction,
                new AlertDialogs.TwoButtonCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                       // Only the confirming button triggers a refresh. Declining or dismissing
                       // the dialog leaves the wait list state untouched.
                       callback.onRefresh();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                        // do nothing
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
    }

    /**
     * Displays an alert dialog asking whether the user would like to call the office to cancel the
     * appointment
     *
     * @param context The context to display the dialog from
     * @param appointment The appointment that they wanted to cancel
     */
    public static void showCallToCancelDialog(final Context context, Appointment appointment) {
        // Get the name of the department associated with the appointment
        final String departmentDisplayName = appointment.getDisplayName();
        // If there's no department name, we can't do anything
        if (StringUtils.isBlank(departmentDisplayName)) {
            // The department display name is both shown in the message and passed to
            // makePhoneCall, so without it there is nothing to dial and no dialog appears.
            return;
        }

        // Use different text if this was a virtual visit
        final String message = appointment.isUpcomingED()
                ? StringUtils.getStringEscaped(context, R.string.wp_visit_cancel_phone_alert_message, departmentDisplayName)
                : StringUtils.getStringEscaped(context, R.string.wp_futureappointment_calltocancel, departmentDisplayName);

        // Show the dialog
        AlertDialogs.showYesNoDialog(
                context,
                null,
                message,
                context.getString(R.string.wp_futureappointment_makecall),
                context.getString(R.string.wp_futureappointment_donotmakecall),
                new AlertDialogs.TwoButtonCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        // They clicked yes, so call the department to cancel
                        if (context instanceof MyChartActivity) {
                            // Placing the call needs a MyChartActivity. From any other context the
                            // positive button silently does nothing.
                            TextViewUtil.makePhoneCall((MyChartActivity)context, departmentDisplayName);
                        }
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
    }

    /**
     * Shows a dialog telling the user to do e-check in either in the app or on the
     * mobile website
     *
     * @param context  The context to show the dialog in
     * @param appointment The appointment context
     * @param appointmentCallback The callback to be called when the user chooses to go to
     *                            e-check in
     */
    public static void showEcheckinDialog(Context context, final Appointment appointment,
                                          final AppointmentCallback appointmentCallback) {
        // The same label fills the title, the message and the positive button, so all three stay
        // consistent.
        final String departmentName = AppointmentDisplayManager.getEcheckInLabel(context, appointment);
        String positiveButton = context.getString(R.string.wp_futureappointment_goto_echeckin, departmentName);
        String negativeButton = context.getString(R.string.wp_futureappointment_notnow_echeckin);
        String title = context.getString(R.string.wp_futureappointment_echeckin_title, departmentName);
        // With the mobile web available the user gets a choice that leads to the callback.
        // Otherwise only an informational message is shown and no callback is invoked.
        if (LoginTokenHelper.isMobileOptimizedWebAvailable()) {
            AlertDialogs.showYesNoDialog(context, title, context.getString(R.string.wp_futureappointment_echeckin_message_alert, departmentName), positiveButton, negativeButton, new AlertDialogs.TwoButtonCallback() {
                @Override
                public void onPositiveClick(DialogInterface dialog, int which) {
                    appointmentCallback.onAppointment(appointment);
                }

                @Override
                public void onNegativeClick(DialogInterface dialog, int which) {

                }

                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        } else {
            AlertDialogs.showTitledMessageText(
                    context,
                    title,
                    context.getString(R.string.wp_futureappointment_echeckin_website_message_alert, departmentName));
        }
    }

    /**
     * Interface for a callback for an appointment
     */
    public interface AppointmentCallback {
        void onAppointment(Appointment appointment);
    }

    /**
     * Shows an appointment change (reschedule or cancel) dialog
     *
     * @param context      The context to show the dialog in
     * @param changeTypeCallback The callback to be called with the selected change type
     */
    public static void showChangeAppointmentDialog(final Context context, final ChangeTypeCallback changeTypeCallback) {
        AppointmentDisplayManager.ChangeAppointmentTypeAlert alert = AppointmentDisplayManager.changeAppointmentTypeAlert(context);
        // The AppCompat AlertDialog builder sets the title, then the list items with their
        // listener, and then builds the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(alert.title)
                .setItems(new String[]{alert.rescheduleAction, alert.cancelAction}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The indexes follow the order of the array passed to setItems: 0 is reschedule
                        // and 1 is cancel. Reordering that array requires changing these cases
                        // too.
                        switch (which) {
                            case 0:
                                changeTypeCallback.onChangeType(AppointmentService.ChangeAppointmentType.RESCHEDULE);
                                break;
                            case 1:
                                changeTypeCallback.onChangeType(AppointmentService.ChangeAppointmentType.CANCEL);
                                break;
                            default:
                                changeTypeCallback.onChangeType(AppointmentService.ChangeAppointmentType.NONE);
                                break;
                        }
                        // A list item click is dismissed explicitly here, so the callback always
                        // runs before the dialog closes.
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
    /**
     * Interface for callback for the action to perform
     */
    public interface ChangeTypeCallback {
        void onChangeType(AppointmentService.ChangeAppointmentType changeAppointmentType);
    }
    /**
     * Shows an offer response dialog result
     *
     * @param context        The context to show the dialog from
     * @param response       The response from responding to the offer
     * @param isPositiveResponse Whether the response was positive or not
     */
    public static void showOfferResponseDialog(Context context, RespondToOfferResponse response, boolean isPositiveResponse) {
        // Fill with default values in case any path doesn't set it properly
        String title = "";
        // Several paths leave both strings empty, for example a declined Success or an accept on
        // an already accepted offer. The blank check below then suppresses the dialog.
        String message = "";

        switch (response.getResponseStatus()) {
            case Pending:
                if (isPositiveResponse) {
                    title = context.getString(R.string.wp_futureappointment_alert_respondpending_accept_title);
                    message = context.getString(R.string.wp_futureappointment_alert_respondpending_accept);
                } else {
                    title = context.getString(R.string.wp_futureappointment_alert_respondpending_decline_title);
                    message = context.getString(R.string.wp_futureappointment_alert_respondpending_decline);
                }
                break;
            case Success:
                // Check if the offer was accepted or denied
                if (isPositiveResponse) {
                    // Get the new appointment date time
                    Appointment appointment = response.getAppointment();
                    // Arrival time is shown instead of the scheduled time when it should be shown.
                    Date date = appointment.shouldShowArrivalTime() ? appointment.getArrivalDateTime() : appointment.getAdjustedDateTime();
                    TimeZone appointmentTimeZone = appointment.getTimeZoneForAppointment();

                    // Get the date and time portions of the text
                    String datePart = DateUtil.formatDateInZone(context, date, DateUtil.DateFormatType.FULL, appointmentTimeZone);
                    // Both parts are formatted in the appointment's zone, not the device zone, so
                    // the times match the location.
                    String timePart = DateUtil.formatDateInZone(context, date, DateUtil.DateFormatType.TIME, appointmentTimeZone);

                    // Check if it's in a different time zone
                    if (!TimeZone.getDefault().equals(appointmentTimeZone)) {
                        // Get the time zone name
                        String timeZoneName = AppointmentService.formatTimeZoneName(appointmentTimeZone, date);
                        // The zone name is appended only when the device zone differs and a name
                        // could be produced. An example would be "9:00 AM" becoming that time plus
                        // a zone label.
                        if (!TextUtils2.isEmpty(timeZoneName)) {
                            // Update the time part to include the time zone
                            timePart = context.getString(R.string.wp_futureappointmenttime_timetimezone, timePart, timeZoneName);
                        }
                    }

                    // Set the title and message
                    title = context.getString(R.string.wp_futureappointment_alert_offersuccess_title);
                    message = context.getString(R.string.wp_futureappointment_alert_offersuccess, datePart, timePart);
                }
                // A Success for a declined offer falls through with empty text, so no dialog is
                // shown.
                break;
            default:
                // Not successful, so check which status to determine which message to display
                switch (response.getOfferStatus()) {
                    case Active:
                        // If they were accepting the offer, show a different message than if they were declining it
                        if (isPositiveResponse) {
                            title = context.getString(R.string.wp_wait_list_appointment_not_scheduled_alert_title);
                            message = context.getString(R.string.wp_wait_list_appointment_not_scheduled_alert_message);
                        } else {
                            title = context.getString(R.string.wp_wait_list_decline_offer_failure_alert_title);
                            message = context.getString(R.string.wp_wait_list_decline_offer_failure_alert_message);
                        }
                        break;
                    case Accepted:
                        // If they had tried to decline the offer when it was already accepted, show a new message
                        if (!isPositiveResponse) {
                            title = context.getString(R.string.wp_wait_list_offer_already_accept_alert_title);
                            message = context.getString(R.string.wp_wait_list_offer_already_accept_alert_message);
                        }
                        break;
                    case Declined:
                        // If they had tried to accept the offer when it was already declined, show a new message
                        if (isPositiveResponse) {
                            title = context.getString(R.string.wp_wait_list_offer_already_declined_alert_title);
                            message = context.getString(R.string.wp_wait_list_offer_already_declined_alert_message);
                        }
                        break;
                    case Expired:
                        // If they tried to accept an expired offer, show a new message
                        if (isPositiveResponse) {
                            title = context.getString(R.string.wp_wait_list_appointment_not_scheduled_alert_title);
                            message = context.getString(R.string.wp_wait_list_offer_expired_alert_message);
                        }
                        break;
                    // This is the only failure case that sets a message with no title.
                    default:
                        // Otherwise show the normal failure message
                        message = context.getString(R.string.wp_futureappointment_alert_respondfail_tryagain);
                        break;
                }
                break;
        }

        // Make sure we're not displaying with blank text in all cases
        if (StringUtils.isBlank(title) && StringUtils.isBlank(message)) {
            // The dialog is skipped only when both strings are blank. A message with an empty
            // title is still shown.
            return;
        }

        // Show the dialog
        AlertDialogs.showTitledMessageText(context, title, message);
    }

    /**
     * The CTA code is passed to the display manager to choose the too-early alert text.
     */
    public static void showDisplayByCode(Context context, int ctaCode) {
        AppointmentDisplayManager.videoTooEarlyAlert(context,ctaCode).show(context);
    }

    public static void showDisplayForContext(Context context) {
        AppointmentDisplayManager.videoConferenceFullAlert(context).show(context);
    }

    public static void showVideoInitializationFailedDialog(Context context) {
        AppointmentDisplayManager.videoInitializationFailedAlert(context).show(context);
    }

    public static void showCannotJoinVideoDialog(Context context) {
        AppointmentDisplayManager.cannotJoinVideoAlert(context).show(context);
    }

    public static void showNotAllowedToJoinVideoDialog(Context context) {
        AppointmentDisplayManager.notAllowedToJoinVideoAlert(context).show(context);
    }

    public static void showVideoTestSucceededDialog(Context context) {
        AppointmentDisplayManager.videoTestSucceededAlert(context).show(context);
    }

    public static void showSchedulingFailedDialog(Context context) {
        AlertDialogs.showTitledMessageText(
                context,
                context.getString(R.string.wp_appointment_alert_scheduling_failed_title),
                context.getString(R.string.wp_appointment_alert_scheduling_failed_message)
        );
    }
}

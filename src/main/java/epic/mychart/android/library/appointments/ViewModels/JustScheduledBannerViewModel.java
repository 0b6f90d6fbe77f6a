/*
 * Builds the success banner for a just-scheduled appointment, filling the header, the body and an
 * optional next-appointment footer on the BannerViewModel fields it inherits. setAppointment
 * accepts an appointment only if isJustScheduled passes, then runs updateBannerDetails before
 * refresh, so the banner fields are set before refresh runs. updateBannerDetails takes the title
 * and message from AppointmentDisplayManager, then hands off to updateNextAppointmentButton, which
 * appends an availability notice to the body. Strings come from MyChartManager.applicationContext,
 * and each step stops quietly when that context or its resources are null.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.Session;

/**
 * View model for the Just Scheduled banner
 */
public class JustScheduledBannerViewModel extends BannerViewModel implements ItemMarker, AppointmentLoadCallbacks {

    @Keep
    public JustScheduledBannerViewModel() {
        super();
    }

    /**
     * setAppointment ignores an appointment that is not just scheduled, so this constructor can
     * yield a banner with no appointment passed to the superclass.
     */
    public JustScheduledBannerViewModel(Appointment appointment) {
        super();
        setAppointment(appointment);
    }
    /**
     * Updates the next appointment button. If the button is not supposed to be visible, only its visibility changes.
     * @param hasAvailableAppointments Whether further appointments are available; controls the button's visibility.
     */
    private void updateNextAppointmentButton(boolean hasAvailableAppointments) {
        // Visibility is set before the early return, so a false value hides the button even when
        // no other field can be built.
        // The footer is the button: without a label it is hidden.
        footerContent = null;
        Context context = MyChartManager.applicationContext;
        if (!hasAvailableAppointments || context == null || context.getResources() == null || appointment == null || bodyContent == null || theme == null) return;

        //set up fields
        footerContent = new DisplayText.ResourceText(R.string.wp_appointment_next_appointment_button_label);
        topPaddingValue = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
        bottomPaddingValue = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR);

        int numAvailable = appointment.getNumberOfAvailableAppointments();
        String availableNotice;
        // Four notices are possible: with or without the appointment name, each infinite or
        // counted. Example: no name, not infinite and 3 available gives the plural header chosen
        // for quantity 3, with "3" as its argument.
        if (StringUtils.isBlank(appointment.getAppointmentName())) {
            availableNotice = appointment.isInfinite()
                ? context.getResources().getString(R.string.wp_appointment_medication_infinite_appointments_header)
                : context.getResources().getQuantityString(
                R.plurals.wp_appointment_available_appointments_header,
                numAvailable,
                Integer.toString(numAvailable));
        } else {
            availableNotice = appointment.isInfinite()
                ? context.getResources().getString(R.string.wp_appointment_medication_infinite_appointments_with_name_header, appointment.getAppointmentName())
                : context.getResources().getQuantityString(
                R.plurals.wp_appointment_available_appointments_with_name_header,
                numAvailable,
                Integer.toString(numAvailable),
                appointment.getAppointmentName());
        }

        // Appends to the body rather than replacing it. Repeat calls stay correct only because
        // updateBannerDetails resets bodyContent from the alerts just before calling here.
        bodyContent = new DisplayText.LiteralText(bodyContent.getText(context) + "\n" + availableNotice);
    }

    public static boolean isJustScheduled(Appointment appt) {
        // On-demand appointments are never shown as just scheduled.
        if (appt.isOnDemand()) {
            return false;
        }

        JustScheduledDetails justScheduledDetails = appt.getJustScheduledDetails();
        return justScheduledDetails != null &&
                justScheduledDetails.getMode() != JustScheduledDetails.ScheduleWebViewMode.Unknown &&
                justScheduledDetails.getJustScheduled();
    }

    public static boolean isJustScheduledSection(AppointmentViewState event) {
        return isJustScheduled(event.appointment);
    }

    @Override
    public void setAppointment(Appointment appointment) {
        // A non-qualifying appointment returns before super.setAppointment, so any appointment set
        // earlier, and the banner built from it, stay in place and refresh is not called.
        if (!isJustScheduled(appointment)) {
            return;
        }

        super.setAppointment(appointment);
        updateBannerDetails();
        refresh();
    }

    @Override
    public void bindContent() {
        // Forwards to the listener's secondary action with the current appointment; nothing
        // happens until both a listener and an appointment are set.
        if (listener != null && appointment != null) {
            listener.onSecondaryAction(appointment);
        }
    }

    @Override
    public void setListener(Object listener) {
        super.setListener(listener);
    }

    public void updateBannerDetails() {
        if (appointment != null && appointment.getJustScheduledDetails() != null) {
            int numAppts = appointment.getJustScheduledDetails().getNumAppts();
            Context context = MyChartManager.applicationContext;
            // A count of zero or less leaves purpose, header, body and footer as they were.
            if (numAppts < 1 || context == null || context.getResources() == null) {
                return;
            }

            purpose = BannerPurpose.SUCCESS;
            if (appointment.getJustScheduledDetails() != null) {
                AppointmentDisplayManager.JustScheduledAlerts alerts = AppointmentDisplayManager.getJustScheduledAlerts(appointment.getJustScheduledDetails(), Session.isCurrentAccount("APPTDETAILS"));
                headerContent = alerts.title;
                bodyContent = alerts.message;
           }
            // The footer button is offered only when at least one further appointment is
            // available. With zero, updateNextAppointmentButton clears the footer and returns.
            updateNextAppointmentButton(appointment.getNumberOfAvailableAppointments() > 0);
        }
    }
}

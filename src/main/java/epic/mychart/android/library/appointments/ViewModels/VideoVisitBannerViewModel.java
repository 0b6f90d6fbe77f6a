package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.CustomStrings;

/**
 * A view model for a banner about joining a video visit.
 */
public class VideoVisitBannerViewModel extends BannerViewModel implements AppointmentLoadCallbacks {

    /**
     * Determine whether this control should be shown for the requested appointment.
     * @param appointment The appointment to test for compatibility with the control
     * @return True if this control should be shown with the given appointment
     */
    public static boolean canShowBanner(Appointment appointment) {
        //Do not show banner for hospital visits or upcoming ED appointments.
        if(appointment.isHospitalVisit() || appointment.isUpcomingED()) return false;

        // Hospital visits and upcoming ED appointments are rejected before this check, so a
        // telemedicine flag alone does not make the banner eligible for them.
        return appointment.isTelemedicine();
    }

    /**
     * Determine whether this control should be shown for the appointment
     * of the given {@link AppointmentViewState}.
     */
    public static boolean canShowBannerFor(AppointmentViewState changeEvent) {
        // Reads the appointment straight off the event, so a null appointment on the event is not
        // guarded here.
        return canShowBanner(changeEvent.appointment);
    }

    @Override
    public void setAppointment(Appointment appointment) {
        //Banner should only be shown in certain situations.  Don't set value
        //or allow actions if showing the banner would be inappropriate.
        if (!canShowBanner(appointment)) return;
        // The eligibility check runs before the superclass stores anything, so an ineligible
        // appointment leaves the previous appointment and text in place.
        super.setAppointment(appointment);
        // The superclass may still leave the appointment null, and the status message and refresh
        // below both need it.
        if (this.appointment == null) return;
        // Status text is chosen before refresh so the refresh shows the header, body and purpose
        // for the current cannot-join reason.
        configureStatusMessage();
        refresh();
    }

    // region Bind Methods

    /**
     * If the user hit the action button, check in for an eCheckin appointment.
     */
    @Override
    public void bindContent() {
        // The action only starts eCheckin while it is not started or in progress; a completed
        // check-in makes the button do nothing.
        if (listener != null && appointment != null) {
            switch (appointment.getCheckInStatus()) {
                case NotStarted:
                case InProgress:
                    listener.onPrimaryAction(appointment);
                    break;
            }
        }
    }

    // endregion

    // region Refresh Methods

    public void configureBanner() {
        // Branded colors need a theme, so without one the banner keeps whatever content it already
        // had.
        if (appointment == null || theme == null) return;
        Context context = MyChartManager.applicationContext;
        this.topPaddingValue = this.theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
        this.bottomPaddingValue = this.theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR);
        // Starts as a warning; only the completed case below switches it to success.
        purpose = BannerPurpose.WARNING;

        switch (appointment.getCheckInStatus()) {
            case NotStarted:
                headerContent = new DisplayText.ResourceText(R.string.wp_future_appointment_echeckin_title, CustomStrings.resolveString(context, CustomStrings.StringType.ECHECKIN));
                bodyContent = new DisplayText.ResourceText(R.string.wp_future_appointment_echeckin_message_alert, CustomStrings.resolveString(context, CustomStrings.StringType.ECHECKIN));
                isVisible = true;
                footerContent = new DisplayText.ResourceText(R.string.wp_video_visit_banner_not_started_button_text, CustomStrings.resolveString(context, CustomStrings.StringType.ECHECKIN));
                break;
            case InProgress:
                headerContent = new DisplayText.ResourceText(R.string.wp_futureappointment_echeckin_title, CustomStrings.resolveString(context, CustomStrings.StringType.ECHECKIN));
                bodyContent = new DisplayText.ResourceText(R.string.wp_video_visit_banner_started_content);
                isVisible = true;
                footerContent = new DisplayText.ResourceText(R.string.wp_video_visit_banner_started_button_text, CustomStrings.resolveString(context, CustomStrings.StringType.ECHECKIN));
                break;
            case Completed:
                headerContent = new DisplayText.ResourceText(R.string.wp_video_visit_banner_completed_title, CustomStrings.resolveString(context, CustomStrings.StringType.ECHECKIN));
                bodyContent = new DisplayText.ResourceText(R.string.wp_video_visit_banner_completed_content);
                purpose = BannerPurpose.SUCCESS;
                // A completed check-in sets success text but hides the banner and gives no footer,
                // so the footer from an earlier state is left as it was.
                isVisible = false;
                break;
        }
    }

    @Override
    public void setListener(Object listener) {
        super.setListener(listener);
    }

    /**
     * Parse error reason and set text accordingly to the view model
     */
    public void configureStatusMessage() {
        if (appointment != null) {
            // Every reason starts hidden and informational; only eCheckin-incomplete can make the
            // banner visible, through configureBanner.
            purpose = BannerPurpose.INFORMATIONAL;
            isVisible = false;
        } else {
            return;
        }

        switch (appointment.getCannotJoinReason()) {
            case UNDEFINED:
                headerContent = new DisplayText.ResourceText(R.string.wp_video_visit_banner_waiting_for_notification_title);
                bodyContent = new DisplayText.ResourceText(R.string.wp_video_visit_banner_undefined_cannot_join_reason_content);
                break;
            case NONE:
                //An on-demand appointment that has not been notified yet keeps waiting for the notification.
                if (appointment.isOnDemand() && !appointment.hasNotificationBeenSent()){
                    headerContent = new DisplayText.ResourceText(R.string.wp_video_visit_banner_waiting_for_notification_title);
                    bodyContent = new DisplayText.ResourceText(R.string.wp_video_visit_banner_waiting_for_notification_content);
                }
                else {
                    headerContent = new DisplayText.ResourceText(R.string.wp_video_visit_banner_ready_title);
                    bodyContent = new DisplayText.ResourceText(R.string.wp_video_visit_banner_ready_content);
                    purpose = BannerPurpose.SUCCESS;
                }
                break;
            case CONFERENCE_FULL:
                headerContent = new DisplayText.ResourceText(R.string.wp_video_visit_banner_waiting_for_notification_title);
                bodyContent = new DisplayText.ResourceText(R.string.wp_future_appointments_video_visit_conference_full_message);
                break;
            case OUTSIDE_WINDOW:
                headerContent = new DisplayText.ResourceText(R.string.wp_video_visit_banner_not_time_title);
                bodyContent = new DisplayText.ResourceText(R.string.wp_video_visit_banner_not_time_content);
                break;
            case HAS_DENY_JOINING_VISIT_SECURITY_POINT:
                headerContent = new DisplayText.ResourceText(R.string.wp_video_visit_banner_waiting_for_notification_title);
                bodyContent = new DisplayText.ResourceText(R.string.wp_appointment_not_allowed_to_join_video_message);
                break;
            case RULE_PREVENTING_JOINING_VIDEO_VISIT:
                headerContent = new DisplayText.ResourceText(R.string.wp_video_visit_banner_waiting_for_notification_title);
                bodyContent = new DisplayText.ResourceText(R.string.wp_appointment_cannot_join_video_visit_message);
                break;
            case ECHECK_IN_INCOMPLETE:
                // The eCheckin banner replaces the header, body, purpose and visibility set above,
                // and also sets padding colors from the theme.
                configureBanner();
                break;

        }
    }

    // endregion
}

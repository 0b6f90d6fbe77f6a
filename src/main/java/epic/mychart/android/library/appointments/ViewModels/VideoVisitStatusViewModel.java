/*
 * Turns appointment events into one status message for video visits and publishes it on
 * statusObservable. onAppointmentEvent ignores surgeries, upcoming emergency department visits and
 * non-video visits, leaving the last published message in place. Otherwise it picks a message from
 * the appointment's cannot-join reason. Messages are stored as DisplayText, so custom strings,
 * resources and the eCheck-in label are resolved only when a Context asks for the text. No
 * listener is kept, since setListener does nothing.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.webapp.LoginTokenHelper;

public class VideoVisitStatusViewModel implements AppointmentLoadCallbacks {
    /**
     * Returns true when the {@link AppointmentViewState} holds a video visit that is neither a procedure nor an ED visit.
     * @param viewState The {@link AppointmentViewState} to be checked.
     * @return True if a video visit status should be shown.
     */
    public static boolean isVideoVisitJoinable(AppointmentViewState viewState) {
        Appointment appointment = viewState.appointment;

        if (appointment.isSurgery()) {
            return false;
        }

        if (appointment.isUpcomingED()) {
            return false;
        }

        return appointment.isVideoVisit();
    }

    /**
     * Starts null and holds only the most recent message; each show method replaces it.
     */
    public final PEChangeObservable statusObservable = new PEChangeObservable<DisplayText>(null);


    /**
     * The blocked and not-allowed messages come from CustomStrings resolved per Context, while the
     * banner and conference-full messages are fixed resources.
     */
    void showJoinBlockedMessage() {
        final DisplayText text = new DisplayText.CompositeText(new DisplayText.CompositeTextPart() {
            @Override
            public String getText(Context context) {
                return CustomStrings.resolveString(context, CustomStrings.StringType.CANNOT_JOIN_VIDEO_VISIT_MESSAGE);
            }
        });
        statusObservable.setValue(text);
    }

    void showBannerMessage() {
        final DisplayText text = new DisplayText.ResourceText(R.string.wp_future_appointments_video_visit_banner_message);
        statusObservable.setValue(text);
    }

    void showConferenceFullMessage() {
        final DisplayText text = new DisplayText.ResourceText(R.string.wp_future_appointments_video_visit_conference_full_message);
        statusObservable.setValue(text);
    }

    void showNotAllowedMessage() {
        final DisplayText text = new DisplayText.CompositeText(new DisplayText.CompositeTextPart() {
            @Override
            public String getText(Context context) {
                return CustomStrings.resolveString(context, CustomStrings.StringType.NOT_ALLOWED_TO_JOIN_VIDEO_VISIT_MESSAGE);
            }
        });

        statusObservable.setValue(text);
    }

    @Override
    public void setListener(Object listener) {
    }

    @Override
    public void onAppointmentEvent(AppointmentViewState viewState) {
        if (!isVideoVisitJoinable(viewState)) {
            return;
        }

        Appointment appointment = viewState.appointment;

        // The default case is written first but still matches only reasons without their own case;
        // those show the general banner message.
        switch (appointment.getCannotJoinReason()) {
            default:
                showBannerMessage();
                break;
            case RULE_PREVENTING_JOINING_VIDEO_VISIT:
                showJoinBlockedMessage();
                break;
            case CONFERENCE_FULL:
                showConferenceFullMessage();
                break;
            case ECHECK_IN_INCOMPLETE: {
                // The eCheck-in label and the choice between the in-app and website wording are
                // made when the text is read, so they follow web availability at display time.
                final DisplayText text = new DisplayText.CompositeText(new DisplayText.CompositeTextPart() {
                    @Override
                    public String getText(Context context) {
                        final String checkInTitle = AppointmentDisplayManager.getEcheckInLabel(context, appointment);
                        if (LoginTokenHelper.isMobileOptimizedWebAvailable()) {
                            return context.getString(R.string.wp_appointment_video_echeckin_required_alert_message, checkInTitle);
                        } else {
                            return context.getString(R.string.wp_appointment_video_echeckin_required_alert_message_website, checkInTitle);
                        }
                    }
                });
                statusObservable.setValue(text);
            }
            break;
            case HAS_DENY_JOINING_VISIT_SECURITY_POINT:
                showNotAllowedMessage();
        }
    }
}

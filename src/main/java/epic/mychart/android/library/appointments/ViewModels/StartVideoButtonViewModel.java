/*
 * Drives a start-video button through three observables: title, style and visibility. updateButton
 * chooses one of two update paths from the appointment's getFdiId value. Each path either hides
 * the button and returns, leaving title and style as they were, or sets title and style first and
 * turns visibility on last. hideButton and showTestVideoTitle each change a single observable
 * between updates.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.DeviceUtil;

public class StartVideoButtonViewModel {
    public enum ButtonStyle {
        AVAILABLE,
        UNAVAILABLE
    }

    /**
     * Title and style start null and visibility starts false, so nothing is shown before the first
     * update.
     */
    private final PEChangeObservable<DisplayText> title = new PEChangeObservable<DisplayText>(null);
    private final PEChangeObservable<ButtonStyle> style = new PEChangeObservable<ButtonStyle>(null);
    private final PEChangeObservable<Boolean> visible = new PEChangeObservable<Boolean>(false);


    private void updateVideoButton(Appointment appt) {
        if (!canJoinTelemedicine(appt)) { visible.setValue(false); return; }

        getTitle().setValue(new DisplayText.ResourceText(R.string.wp_future_appointment_start_video_button_title));

        // On this path the title is fixed; only the style reflects whether the video visit can be
        // joined now.
        ButtonStyle newStyle = appt.canJoinVideoVisit() ? ButtonStyle.AVAILABLE : ButtonStyle.UNAVAILABLE;
        getStyle().setValue(newStyle);

        visible.setValue(true);
    }

    private void updateHardwareAwareButton(Context ctx, Appointment appt) {
        // Gated by AppointmentDisplayManager.canJoinVideoVisit rather than the
        // external-organization rule that updateVideoButton uses.
        if (!isVideoVisitEnabled(appt)) { visible.setValue(false); return; }

        int titleResource = 0;
        ButtonStyle buttonStyle = ButtonStyle.UNAVAILABLE;
        // A missing camera or microphone makes the button unavailable whatever the appointment
        // allows. With all hardware present, an appointment that cannot be joined only because it
        // is outside the window still gets an available button, titled for a test video.
        switch (DeviceUtil.getVideoHardwareStatus(ctx)) {
            case NO_CAMERA_OR_MICROPHONE:
                titleResource = R.string.wp_future_appointment_video_button_title_no_mike_no_camera;
                buttonStyle = ButtonStyle.UNAVAILABLE;
                break;

            case NO_CAMERA:
                titleResource = R.string.wp_future_appointment_video_button_title_no_camera;
                buttonStyle = ButtonStyle.UNAVAILABLE;
                break;

            case NO_MICROPHONE:
                titleResource = R.string.wp_future_appointment_video_button_title_no_mike;
                buttonStyle = ButtonStyle.UNAVAILABLE;
                break;

            case ALL_HARDWARE_PRESENT:
                if (appt.canJoinVideoVisit()) {
                    titleResource = R.string.wp_future_appointment_start_video_button_title;
                    buttonStyle = ButtonStyle.AVAILABLE;
                } else if (appt.getCannotJoinReason() == Appointment.TelemedicineCannotJoinReason.OUTSIDE_WINDOW) {
                    titleResource = R.string.wp_future_appointment_test_video_button_title;
                    buttonStyle = ButtonStyle.AVAILABLE;
                } else {
                    titleResource = R.string.wp_future_appointment_start_video_button_title;
                    buttonStyle = ButtonStyle.UNAVAILABLE;
                }
                break;

            default:
                break;
        }

        getTitle().setValue(new DisplayText.ResourceText(titleResource));
        getStyle().setValue(buttonStyle);

        visible.setValue(true);
    }

    private boolean canJoinTelemedicine(Appointment appt) {
        // Appointments that are not from an external organization always pass; external ones pass
        // only when telehealth is enabled.
        return !appt.isExternalOrganization() || TelemedicineUtil.isTelehealthEnabled();
    }


    private boolean isVideoVisitEnabled(Appointment appointment) {
        return AppointmentDisplayManager.canJoinVideoVisit(appointment);
    }

    public PEChangeObservable<ButtonStyle> getStyle() { return style; }

    public PEChangeObservable<Boolean> getVisible() {
        return visible;
    }

    public PEChangeObservable<DisplayText> getTitle() {
        return title;
    }

    /**
     * Changes only the title; style and visibility stay as they are, and the next updateButton
     * overwrites it.
     */
    void showTestVideoTitle() {
        getTitle().setValue(new DisplayText.ResourceText(R.string.wp_future_appointment_test_video_button_title));
    }

    public void updateButton(Context ctx, Appointment appointment) {
        // Any getFdiId value other than an empty string takes the path that ignores device
        // hardware.
        if (!appointment.getFdiId().equals("")) {
            updateVideoButton(appointment);
        } else {
            updateHardwareAwareButton(ctx, appointment);
        }
    }

    public void hideButton() {
        visible.setValue(false);
    }
}

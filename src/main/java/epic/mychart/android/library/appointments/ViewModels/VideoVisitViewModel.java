/*
 * Publishes a mode label and an icon for video and telephone visits, and skips hospital visits and
 * upcoming ED appointments. onAppointmentEvent exits early when isVisitModeSupported fails, which
 * leaves the earlier values in modeText and iconId.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

public class VideoVisitViewModel implements AppointmentLoadCallbacks {

    public final PEChangeObservable modeText = new PEChangeObservable<>(null);
    public final PEChangeObservable iconId = new PEChangeObservable<>(null);

    /**
     * Ignores its argument, because this model raises no callbacks.
     */
    @Override
    public void setListener(Object listener) {
        // No action
    }

    @Override
    public void onAppointmentEvent(AppointmentViewState state) {
        if (!isVisitModeSupported(state)) {
            return;
        }

        Appointment appointment = state.appointment;
        int id;

        switch (appointment.getVisitMode()) {
            case Video:
                id = R.string.wp_video_visit_mode_text;
                break;
            case Telephone:
                id = R.string.wp_telephone_visit_mode_text;
                break;
            default:
                // The zero fallbacks in both switches are not reached after the support check,
                // which admits only Video and Telephone.
                id = 0;
                break;
        }

        int iconId;

        switch (appointment.getVisitMode()) {
            case Video:
                iconId = R.drawable.wp_video_visit_button_prefix;
                break;
            case Telephone:
                iconId = R.drawable.wp_icon_phone;
                break;
            default:
                iconId = 0;
                break;
        }

        // Set message and button
        modeText.setValue(new DisplayText.ResourceText(id));
        // The icon id is autoboxed into the observable, while the text is wrapped as ResourceText
        // so it resolves against the display Context later.
        this.iconId.setValue(iconId);
    }

    /**
     * Hospital and upcoming ED appointments are rejected even when their mode is Video or
     * Telephone.
     */
    public static boolean isVisitModeSupported(AppointmentViewState state) {
        Appointment appointment = state.appointment;

        // Check unsupported visit types
        if (appointment.isHospitalVisit()) return false;
        if (appointment.isUpcomingED()) return false;

        // Check supported modes
        if ((appointment.getVisitMode() == Appointment.VisitMode.Video)
                || (appointment.getVisitMode() == Appointment.VisitMode.Telephone)) return true;
        return false;
    }
}

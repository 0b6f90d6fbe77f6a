/*
 * Publishes a queue-join time label through timeLabel, for on-demand appointments that have a
 * queue join time. onAppointmentEvent forwards each event to updateTimeLabel. The label is built
 * when resolved against a Context: the queue join time in the device's 12- or 24-hour form, then a
 * time zone name when one is produced, all wrapped in the queue time string.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;
import android.text.format.DateFormat;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtils2;

/**
 * A view model for the video visit queue time label.
 */
public class AppointmentTimeLabelViewModel implements AppointmentLoadCallbacks {
    public final PEChangeObservable<DisplayText> timeLabel = new PEChangeObservable<>(null);

    public static boolean isTimeLabelEnabledFor(AppointmentViewState event) {
        return isTimeLabelEnabled(event.appointment);
    }

    public static boolean isTimeLabelEnabled(Appointment a) {
        return (a.isOnDemand() && a.getQueueJoinTime() != null);
    }

    public void updateTimeLabel(final Appointment appointment) {
        // Returns without clearing timeLabel, so a label set by an earlier event stays in place.
        if (!isTimeLabelEnabled(appointment)) {
            return;
        }

        final DisplayText.CompositeText.CompositeTextPart part = new DisplayText.CompositeText.CompositeTextPart() {
            @Override
            public String getText(Context context) {
                String timeString = DateUtil.formatDateType(context, appointment.getQueueJoinTime(), DateFormat.is24HourFormat(context) ? DateUtil.DateFormatType.TIME_24 : DateUtil.DateFormatType.TIME);
                // The zone name is computed from the appointment's zone and adjusted appointment
                // date, while the time shown is the queue join time.
                String timeZoneString = AppointmentService.formatTimeZoneName(appointment.getTimeZoneForAppointment(), appointment.getAdjustedDateTime());
                if (!TextUtils2.isEmpty(timeZoneString)) {
                    timeString = context.getString(R.string.wp_futureappointmenttime_timetimezone, timeString, timeZoneString);
                }
                return context.getString(R.string.wp_video_visit_queue_time_label, timeString);
            }
        };

        DisplayText.CompositeText text = new DisplayText.CompositeText(part);

        timeLabel.setValue(text);
    }

    @Override
    public void setListener(Object listener) {

    }

    @Override
    public void onAppointmentEvent(AppointmentViewState event) {
        updateTimeLabel(event.appointment);
    }
}

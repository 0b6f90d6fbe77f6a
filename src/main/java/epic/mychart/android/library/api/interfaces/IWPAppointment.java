/*
 * Describes a monitored appointment: its display and start times, the bounds of its arrival
 * window, how arrival is detected, and its patient.
 */
package epic.mychart.android.library.api.interfaces;

import java.util.Date;
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism;

/**
 * An appointment that is monitored for arrival.
 */
public interface IWPAppointment {
    Date getDisplayTime();

    Date getAppointmentStartTime();

    Date getArrivalWindowStartTime();

    Date getArrivalWindowEndTime();

    WPAPIAppointmentSelfArrivalMechanism getSelfArrivalMechanism();

    IWPPatient getPatient();
}

package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface to interact with Appointments
 */
public interface IAppointmentComponentAPI extends IComponentAPI {

    /**
     * @return An intent that opens the appointment, or null when it cannot be shown.
     */
    Intent getAppointmentIntent(PatientContext patientContext, Context context, String appointmentCSN, String appointmentOrgOID);

    /**
     * @return An intent that opens scheduling for the video visit, or null when it cannot be shown.
     */
    Intent getScheduleIntent(PatientContext patientContext, Context context, String videoVisitCsn);

    /**
     * @return The CSN of the appointment being monitored for arrival, if any.
     */
    String getMonitoredAppointmentCsn(Context context);

    /**
     * A provider that appointments can be scheduled with.
     */
    interface IAppointmentProvider {
    }
}

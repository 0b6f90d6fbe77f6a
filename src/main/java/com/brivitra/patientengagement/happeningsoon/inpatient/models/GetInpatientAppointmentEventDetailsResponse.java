/*
 * Gson reads the JSON object under the key EventDetails into appointment details, and the getter
 * returns them, or null when that key is absent.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public class GetInpatientAppointmentEventDetailsResponse {

    @SerializedName("EventDetails")
    private InpatientAppointmentEventDetails _eventDetails;

    public InpatientAppointmentEventDetails getEventDetails() {
        return _eventDetails;
    }

}

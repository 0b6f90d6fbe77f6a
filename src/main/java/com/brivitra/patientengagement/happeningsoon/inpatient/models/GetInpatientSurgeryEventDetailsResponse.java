/*
 * Gson reads surgery event details from the JSON key EventDetails, and the getter returns them, or
 * null when the key is absent.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public class GetInpatientSurgeryEventDetailsResponse {

    @SerializedName("EventDetails")
    private InpatientSurgeryEventDetails _eventDetails;

    public InpatientSurgeryEventDetails getEventDetails() {
        return _eventDetails;
    }
}

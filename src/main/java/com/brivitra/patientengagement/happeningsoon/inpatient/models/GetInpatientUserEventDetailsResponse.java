/*
 * Gson reads user event details from the JSON key EventDetails, and the getter returns them, or
 * null when that key is missing.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public class GetInpatientUserEventDetailsResponse {

    @SerializedName("EventDetails")
    private InpatientUserEventDetails _eventDetails;

    public InpatientUserEventDetails getEventDetails() {
        return _eventDetails;
    }

}

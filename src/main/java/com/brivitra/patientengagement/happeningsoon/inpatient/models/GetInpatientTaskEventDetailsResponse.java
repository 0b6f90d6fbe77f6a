/*
 * Gson reads task event details from the JSON key EventDetails, and the getter returns them, or
 * null when that key is missing.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public class GetInpatientTaskEventDetailsResponse {

    @SerializedName("EventDetails")
    private InpatientTaskEventDetails _eventDetails;

    public InpatientTaskEventDetails getEventDetails() {
        return _eventDetails;
    }

}

/*
 * Gson fills medication administration details from the JSON key EventDetails, and the getter
 * hands them on, or null when that key is absent.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public class GetInpatientMedAdminEventDetailsResponse {

    @SerializedName("EventDetails")
    private InpatientMedAdminEventDetails _eventDetails;

    public InpatientMedAdminEventDetails getEventDetails() {
        return _eventDetails;
    }

}

/*
 * Gson reads the inpatient schedule from the JSON key Schedule, and the getter returns it, or null
 * when that key is absent.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public class GetInpatientScheduleResponse {

    @SerializedName("Schedule")
    private InpatientSchedule _schedule;

    public InpatientSchedule getSchedule() {
        return _schedule;
    }

}

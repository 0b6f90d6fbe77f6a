/*
 * Gson maps the numeric string codes 1 to 6 to these event kinds, while parcels store the constant
 * names instead.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public enum InpatientEventType {
    @SerializedName("1")
    USER_EVENT,

    @SerializedName("2")
    MEDICATION_ADMINISTRATION,

    @SerializedName("3")
    NURSING_TASK,

    @SerializedName("4")
    SURGERY,

    @SerializedName("5")
    APPOINTMENT,

    @SerializedName("6")
    HOV_APPOINTMENT
}

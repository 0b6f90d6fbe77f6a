package com.brivitra.patientengagement.happeningsoon.models;

import com.google.gson.annotations.SerializedName;

/**
 * An enum representing how to represent time to the patient.
 */
public enum TimePrecision {
    /**
     * The JSON values "1" to "4" pick the constant, so renaming a constant is safe but changing a
     * serialized value breaks parsing.
     */
    @SerializedName("1") EXACT,
    @SerializedName("2") NEARBY,
    @SerializedName("3") TIME_OF_DAY,
    @SerializedName("4") DAY_ONLY;
}

/*
 * Holds the comments string Gson reads for a user-created inpatient event.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

/**
 * User Event Details model
 */

public class InpatientUserEventDetails {
    @SerializedName("Comments")
    private String _comments;

    public String getComments() {
        return _comments;
    }
}

/*
 * Holds the server's success flag for a reconciliation request, which is false when the key is
 * absent.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public class CovidReconInfo {
    @SerializedName("Success")
    private boolean _success;

    public boolean isSuccess() {
        return _success;
    }
}

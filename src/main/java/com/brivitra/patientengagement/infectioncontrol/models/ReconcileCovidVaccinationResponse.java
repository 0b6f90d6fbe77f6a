/*
 * Holds an updated COVID status and reconciliation info, which Gson reads from the NewCovidStatus
 * and ReconStatus keys.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public class ReconcileCovidVaccinationResponse {

    @SerializedName("NewCovidStatus")
    private CovidStatus _newCovidStatus;

    /**
     * Filled from the ReconStatus key, not from a key that matches the field name.
     */
    @SerializedName("ReconStatus")
    private CovidReconInfo _covidReconInfo;

    public CovidReconInfo getCovidReconInfo() {
        return _covidReconInfo;
    }

    public CovidStatus getNewCovidStatus() {
        return _newCovidStatus;
    }
}

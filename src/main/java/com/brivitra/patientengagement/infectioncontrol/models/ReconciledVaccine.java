/*
 * Pairs a vaccine URI with a reconciliation action. It has no getters, and Gson reads and writes
 * its fields under the Action and URI keys.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReconciledVaccine implements Serializable {

    @SerializedName("Action")
    private PatientReconAction _action;

    @SerializedName("URI")
    private String _uri;

    public ReconciledVaccine(String uri, PatientReconAction action) {
        _uri = uri;
        _action = action;
    }
}

/*
 * Encodes a reconciliation action as code 0, 46 or 47; Gson maps the string forms of these codes
 * and fromValue maps the ints.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public enum PatientReconAction {
    @SerializedName("0")
    None(0),

    @SerializedName("46")
    Add(46),

    @SerializedName("47")
    Remove(47);

    private int _value;
    PatientReconAction(int value) {
        _value = value;
    }

    /**
     * The codes are not contiguous, so the lookup compares every constant; for example, 1 or 45
     * returns null.
     */
    public static PatientReconAction fromValue(int value) {
        for (PatientReconAction action : PatientReconAction.values()) {
            if (action.getValue() == value) {
                return action;
            }
        }
        return null;
    }

    public int getValue() {
        return _value;
    }
}

/*
 * Lists the scored screening outcomes, from not screened through low, medium and high risk to
 * positive test and no score, each tied to the integer the server sends.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public enum CovidQuestionnaireScreenStatus {
    @SerializedName("0")
    NotScreened(0),
    @SerializedName("1")
    ScreenedLowRisk(1),
    @SerializedName("2")
    ScreenedMediumRisk(2),
    @SerializedName("3")
    ScreenedHighRisk(3),
    @SerializedName("4")
    ScreenedPositiveTest(4),
    @SerializedName("5")
    ScreenedNoScore(5),;

    private int _value;

    private CovidQuestionnaireScreenStatus(int value) {
        _value = value;
    }

    /**
     * Linear scan over the six constants; an unmatched value returns null.
     */
    public static CovidQuestionnaireScreenStatus fromValue(int value) {
        for (CovidQuestionnaireScreenStatus reason : CovidQuestionnaireScreenStatus.values()) {
            if (reason.getValue() == value)
                return reason;
        }
        return null;
    }

    public int getValue() {
        return _value;
    }
}

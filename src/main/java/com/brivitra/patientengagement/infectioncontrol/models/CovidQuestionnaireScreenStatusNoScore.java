/*
 * Lists the outcomes of a screening that is not scored, such as symptoms, exposure, both or
 * neither, each tied to the server's integer.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public enum CovidQuestionnaireScreenStatusNoScore {
    /**
     * ScreenedError is the fallback that CovidPreviousScreening and CovidStatus return when this
     * status is missing.
     */
    @SerializedName("0")
    ScreenedError(0),
    @SerializedName("1")
    ScreenedNoSymptomsOrExposure(1),
    @SerializedName("2")
    ScreenedSymptoms(2),
    @SerializedName("3")
    ScreenedExposure(3),
    @SerializedName("4")
    ScreenedSymptomsAndExposure(4),
    @SerializedName("5")
    ScreenedNoRiskQuestions(5),;

    private int _value;

    private CovidQuestionnaireScreenStatusNoScore(int value) {
        _value = value;
    }

    /**
     * Returns null for an unknown value.
     */
    public static CovidQuestionnaireScreenStatusNoScore fromValue(int value) {
        for (CovidQuestionnaireScreenStatusNoScore reason : CovidQuestionnaireScreenStatusNoScore.values()) {
            if (reason.getValue() == value)
                return reason;
        }
        return null;
    }

    public int getValue() {
        return _value;
    }
}

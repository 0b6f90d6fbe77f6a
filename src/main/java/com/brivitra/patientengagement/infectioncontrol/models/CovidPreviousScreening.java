/*
 * Records one earlier screening submission, with its answer time, its scored and non-scored
 * outcomes and its screening link text.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class CovidPreviousScreening implements Serializable {
    @SerializedName("AnswerDateISO")
    private String _answerDateIso;

    @SerializedName("AnswerID")
    private String _id;

    @SerializedName("NonScoredScreeningStatus")
    private CovidQuestionnaireScreenStatusNoScore _nonScoredStatus;

    @SerializedName("ScreeningEpicHttp")
    private String _screeningEpichttp;

    @SerializedName("ScreeningStatusDescription")
    private String _screeningStatusDescription;

    @SerializedName("ScreeningStatus")
    private CovidQuestionnaireScreenStatus _status;

    /**
     * Parses the stored ISO text again on each call.
     */
    public Date getAnswerDate() {
        return DateUtil.parseIsoDate(_answerDateIso);
    }

    public CovidQuestionnaireScreenStatusNoScore getNonScoredStatus(){
        // A missing non-scored status reads as ScreenedError, so callers never get null here;
        // getStatus has no such fallback and can return null.
        return _nonScoredStatus != null ? _nonScoredStatus : CovidQuestionnaireScreenStatusNoScore.ScreenedError;
    }

    public String getScreeningEpicHttp() {
        return _screeningEpichttp;
    }

    public CovidQuestionnaireScreenStatus getStatus() {
        return _status;
    }
}

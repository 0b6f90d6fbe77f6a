/*
 * Pairs a title key with a status string, which Gson serializes under the names Status and
 * TitleKey.
 */
package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

public class EducationStatusUpdate {
    @SerializedName("Status")
    private String _status;

    @SerializedName("TitleKey")
    private String _titleKey;

    public EducationStatusUpdate(String titleKey, String status)
    {
        this._titleKey = titleKey;
        this._status = status;
    }
}

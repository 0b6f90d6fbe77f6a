/*
 * Wrapper whose PatientEducationList field Gson maps to the list of education titles.
 */
package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

public class GetTitlesResponse {

    @SerializedName("PatientEducationList")
    private EducationTitlesList _educationTitlesList;

    public EducationTitlesList getEducationTitlesList() {
        return _educationTitlesList;
    }
}

/*
 * Wrapper whose PatientEducationList field Gson maps to the education book's element list.
 */
package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

public class GetBookResponse {

    @SerializedName("PatientEducationList")
    private EducationElementList _educationElementList;

    public EducationElementList getEducationElementList() {
        return _educationElementList;
    }
}

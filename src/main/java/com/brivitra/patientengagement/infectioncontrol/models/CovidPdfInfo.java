/*
 * Carries a vaccine PDF's document ID and generation state; when the server omits either key, the
 * field keeps its initializer, an empty ID or DocumentNotGenerated.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CovidPdfInfo implements Serializable {
    @SerializedName("DocumentID")
    private String _documentID = "";

    @SerializedName("DocumentStatus")
    private CovidPDFDocumentStatus _documentStatus = CovidPDFDocumentStatus.DocumentNotGenerated;

    public String getDocumentId(){
        return _documentID;
    }

    public CovidPDFDocumentStatus getDocumentStatus(){
        return _documentStatus;
    }
}

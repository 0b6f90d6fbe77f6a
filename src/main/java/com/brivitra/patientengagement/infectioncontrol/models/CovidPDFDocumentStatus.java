/*
 * Maps the server's numeric PDF document state to an enum. Gson matches each value through its
 * @SerializedName text, and fromValue does the same for a raw int by scanning all constants, so an
 * int outside 0 to 2 yields null.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public enum CovidPDFDocumentStatus {
    @SerializedName("0")
    DocumentNotGenerated(0),
    @SerializedName("1")
    GeneratingDocument(1),
    @SerializedName("2")
    DocumentGenerated(2);

    private int _value;

    private CovidPDFDocumentStatus(int value){
        this._value = value;

    }

    public static CovidPDFDocumentStatus fromValue(int value){
        for (CovidPDFDocumentStatus val: CovidPDFDocumentStatus.values()){
            if (val.getValue() == value)
                return val;
        }

        return null;
    }

    public int getValue(){
        return _value;
    }
}

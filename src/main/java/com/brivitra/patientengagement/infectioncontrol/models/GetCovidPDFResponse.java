package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data carrier for holding any data associated with health card PDFs.
 */

public class GetCovidPDFResponse implements Serializable {

    /**
     * May be null when the response has no VaccinePdfInfo entry.
     */
    @SerializedName("VaccinePdfInfo")
    private CovidPdfInfo _covidPdfInfo;

    public CovidPdfInfo getCovidPdfInfo() {
        return _covidPdfInfo;
    }

}

package com.brivitra.patientengagement.infectioncontrol.models;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.infectioncontrol.webservice.InfectionControlWebServiceLocator;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data carrier for holding any data associated with the Wallet Exporter JSON.
 */
public class GetCovidWalletExportResponse implements Serializable {

    /**
     * Kept as a raw JSON string rather than parsed, so it can be handed on to the wallet export
     * unchanged.
     */
    @SerializedName("JsonWrappedHealthCards")
    private String _jsonWrappedHealthCards;

    /**
     * Static method that creates and returns the webservice used for loading all wallet export data for a given patient
     *
     * @param patientContext The patient context to load the export data for.
     * @return The webservice object
     */
    public static WebService createWalletExportWebService(
            PatientContext patientContext,
            boolean isVaccineExternal,
            String vaccineOrganizationId,
            boolean isTestResultExternal,
            String testResultsOrganizationId
    ) {
        // Unlike the barcode service, this call passes no fixed boolean flag; the remaining
        // arguments are forwarded in the same order.
        return (WebService) InfectionControlWebServiceLocator.getInstance().getCovidWalletExport(patientContext, isVaccineExternal, vaccineOrganizationId, isTestResultExternal, testResultsOrganizationId);
    }

    public String getJsonWrappedHealthCards() {
        return _jsonWrappedHealthCards;
    }

}

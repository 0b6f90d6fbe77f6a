package com.brivitra.patientengagement.core.webservice;

/**
 * Callback interface for a failed web service call.
 */
public interface OnWebServiceErrorListener {

    /**
     * The callback method
     * @param exception What went wrong.
     */
    void onWebServiceError(WebServiceFailedException exception);
}

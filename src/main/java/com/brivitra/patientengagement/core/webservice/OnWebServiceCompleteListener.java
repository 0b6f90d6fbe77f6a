package com.brivitra.patientengagement.core.webservice;

/**
 * Callback interface for a successful web service call.
 * @param <T> The response object type.
 */
public interface OnWebServiceCompleteListener<T> {

    /**
     * The callback method
     * @param response The Response object.
     */
    void onWebServiceComplete(T response);


}

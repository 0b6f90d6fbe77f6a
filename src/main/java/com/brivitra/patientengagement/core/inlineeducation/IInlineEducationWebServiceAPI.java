package com.brivitra.patientengagement.core.inlineeducation;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Provides the WebService object for obtaining a Web Url for an inline education source.
 */
public interface IInlineEducationWebServiceAPI
{
    /**
     * Provide the WebService object using the given encounter.
     * @param queryInfo The encounter knowledge used to determine the WebService.
     * @return A web service object for an inline education interconnect call
     */
    IWebService getEncounterWebService(EncounterContext queryInfo);

    /**
     * Provide the WebService object using the given patient.
     * @param queryInfo The patient knowledge used to determine the WebService.
     * @return A web service object for an inline education interconnect call
     */
    IWebService getPatientWebService(PatientContext queryInfo);
}

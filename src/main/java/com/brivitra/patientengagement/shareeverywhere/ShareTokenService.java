package com.brivitra.patientengagement.shareeverywhere;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Allows for creating web services that obtain share tokens.
 */
public interface ShareTokenService {

    /**
     * Create a web service to obtain a share token.
     * @param patientContext context of the current patient
     * @param accessorName value for the AccessorName parameter
     * @return IWebService
     */
    IWebService createService(PatientContext patientContext, String accessorName);
}

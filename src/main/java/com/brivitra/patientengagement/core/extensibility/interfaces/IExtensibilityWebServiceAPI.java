package com.brivitra.patientengagement.core.extensibility.interfaces;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

//Default APIs
public interface IExtensibilityWebServiceAPI {

    // Endpoint specific APIs

    //Method to return service object that is to be executed against the _2023 endpoint
    IWebService getServiceForUser(UserContext ctx);
    //Method to return service object that is to be executed against the _2016 endpoint
    IWebService getServiceForPatient(PatientContext ctx);
}

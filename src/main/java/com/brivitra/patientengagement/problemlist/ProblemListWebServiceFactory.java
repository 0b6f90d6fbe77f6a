package com.brivitra.patientengagement.problemlist;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Interface to allow implementing a factory class that will create the IWebService used to retrieve problem list data for the user's context.
 */
public interface ProblemListWebServiceFactory {

    /**
     * Create the IWebService that will be used to retrieve the problem list data for the given EncounterContext, if available.
     *
     * @param context The EncounterContext for which this problem list is being retrieved.
     * @return IWebService The created IWebService.
     */
    IWebService createWebService(EncounterContext context);
}

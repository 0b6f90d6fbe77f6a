/*
 * Declares the two builders for MyChart Now requests, one for the current context and one for
 * badge counts; each returns an unsent service that the caller configures and runs.
 */
package com.brivitra.patientengagement.mychartnow;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface NowWebServiceFactory {
    IWebService createCurrentContextService(PatientContext patientContext, boolean includeNonOriginalFeatures);

    IWebService createBadgeCountService(String activity, EncounterContext encounterContext, String nowCSN, String nowUCI);
}

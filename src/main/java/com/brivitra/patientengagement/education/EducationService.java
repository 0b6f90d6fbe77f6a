/*
 * Declares the operations that build requests for patient-education content. They fetch a book or
 * a title list for an encounter or for a patient, and update education statuses for an encounter.
 * Each one returns an IWebService rather than a parsed result.
 */
package com.brivitra.patientengagement.education;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.List;

public interface EducationService {

    /**
     * The encounter variants also take the current encounter's CSN and UCI, which the provider
     * sends as request parameters.
     */
    IWebService getBookForEncounter(String titleId, EncounterContext encounterContext, String nowEncounterCsn, String nowEncounterUci);

    IWebService getBookForPatient(String titleId, PatientContext patientContext);

    IWebService updateEducationStatus(List statuses, EncounterContext encounterContext, String nowEncounterCsn, String nowEncounterUci);

    IWebService getTitlesForPatient(String titleId, PatientContext patientContext);

    IWebService getTitlesForEncounter(EncounterContext encounterContext, String nowEncounterCsn, String nowEncounterUci);

}

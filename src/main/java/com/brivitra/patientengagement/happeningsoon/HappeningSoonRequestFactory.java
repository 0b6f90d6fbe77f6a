package com.brivitra.patientengagement.happeningsoon;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.Date;

/**
 * Provides web service requests for Happening Soon.
 */
public interface HappeningSoonRequestFactory {
    /**
     * Returns a web service to request event details for a user event.
     * @param encounterContext {@link EncounterContext} to perform contextual work under.
     * @param nowEncounterCSN The CSN of the encounter.
     * @param nowEncounterUCI The UCI of the encounter.
     * @param eventID The ID of the user event.
     * @return An IWebService configured for the request.
     */
    IWebService getUserEventDetails(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, String eventID);

    /**
     * Returns a web service to request the schedule for an inpatient encounter.
     * @param encounterContext {@link EncounterContext} to perform contextual work under.
     * @param nowEncounterCSN The CSN of the encounter.
     * @param nowEncounterUCI The UCI of the encounter.
     * @param start The start date of the schedule.
     * @param end The end date of the schedule.
     * @return An IWebService configured for the request.
     */
    IWebService getSchedule(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, Date start, Date end);

    /**
     * Returns a web service to request event details for a task event.
     * @param encounterContext {@link EncounterContext} to perform contextual work under.
     * @param nowEncounterCSN The CSN of the encounter.
     * @param nowEncounterUCI The UCI of the encounter.
     * @param eventID The ID of the task event.
     * @return An IWebService configured for the request.
     */
    IWebService getTaskEventDetails(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, String eventID);

    /**
     * Returns a web service to request event details for a surgery event.
     * @param encounterContext {@link EncounterContext} to perform contextual work under.
     * @param nowEncounterCSN The CSN of the encounter.
     * @param nowEncounterUCI The UCI of the encounter.
     * @param eventID The ID of the surgery event.
     * @return An IWebService configured for the request.
     */
    IWebService getSurgeryEventDetails(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, String eventID);

    /**
     * Returns a web service to request event details for an appointment event.
     * @param encounterContext {@link EncounterContext} to perform contextual work under.
     * @param nowEncounterCSN The CSN of the encounter.
     * @param nowEncounterUCI The UCI of the encounter.
     * @param eventID The ID of the appointment event.
     * @return An IWebService configured for the request.
     */
    IWebService getAppointmentEventDetails(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, String eventID);

    /**
     * Returns a web service to request event details for a medication administration event.
     * @param encounterContext {@link EncounterContext} to perform contextual work under.
     * @param nowEncounterCSN The CSN of the encounter.
     * @param nowEncounterUCI The UCI of the encounter.
     * @param eventID The ID of the medication administration event.
     * @return An IWebService configured for the request.
     */
    IWebService getMedAdminEventDetails(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, String eventID);
}

/*
 * Declares the factory contract that turns an encounter context into a configured web service.
 */
package com.brivitra.patientengagement.medications;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface EncounterSpecificMedicationsService {
    IWebService createService(EncounterContext context);
}

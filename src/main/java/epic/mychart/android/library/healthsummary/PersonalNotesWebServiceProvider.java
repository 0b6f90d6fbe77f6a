/*
 * Pairs two methods returning IWebService requests: one carries PersonalNotesInfo to save, the
 * other a PersonalNoteType to fetch.
 */
package epic.mychart.android.library.healthsummary;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface PersonalNotesWebServiceProvider {
    IWebService savePersonalNotesService(PatientContext patientContext, PersonalNotesInfo personalNotesInfo);
    IWebService getPersonalNotesService(PatientContext patientContext, PersonalNoteType noteType);
}

/*
 * Defines one factory method that builds a web service from a patient context.
 */
package epic.mychart.android.library.screenings;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface ScreeningsWebServiceFactory {
    IWebService createService(PatientContext patientContext);
}

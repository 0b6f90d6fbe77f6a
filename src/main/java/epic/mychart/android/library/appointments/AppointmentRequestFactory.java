/*
 * Builds an IWebService for a given PatientContext, so callers can swap request construction.
 */
package epic.mychart.android.library.appointments;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface AppointmentRequestFactory {

    IWebService create(PatientContext context);
}

package epic.mychart.android.library.telemedicine;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Creates the web service used to request an unverified proxy access URL.
 */
public interface WebServiceFactory {
    /**
     * Returns a service whose response type must be GetUnverifiedProxyUrlResponse, because the
     * caller casts it to that type.
     */
    IWebService createService(PatientContext patientContext);
}

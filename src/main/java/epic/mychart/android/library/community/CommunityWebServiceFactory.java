package epic.mychart.android.library.community;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.List;

/**
 * A definition of how to setup a web service for interfacing with the webservice for Community data.
 */
public interface CommunityWebServiceFactory {
    /**
     * Implementations build the status request for the given dxo ids and last update id; the
     * caller runs it.
     */
    IWebService createRequest(PatientContext patientContext, List<String> dxoIds, String lastUpdateId);
}

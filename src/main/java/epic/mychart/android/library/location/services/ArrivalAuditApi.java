/*
 * Declares the contract for building a web request that reports arrival events for a user, with an
 * empty response type used as the JSON target.
 */
package epic.mychart.android.library.location.services;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import epic.mychart.android.library.location.models.ArrivalEvent;

public interface ArrivalAuditApi {

    /**
     * Carries no fields, so the response body is parsed only into this placeholder.
     */
    public static class AuditArrivalResponse {

    }

    IWebService createAuditRequest(UserContext userContext, ArrivalEvent[] arrivalEvents);
}

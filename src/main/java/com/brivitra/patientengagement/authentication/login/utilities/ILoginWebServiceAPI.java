/*
 * Declares three authentication-area web requests, each returning an IWebService typed by its
 * response model. Every request takes the signed-in UserContext marked as context. Only the
 * patient-accesses request adds request parameters.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import com.brivitra.patientengagement.authentication.login.models.GetOIDCFederatedLogoutResponse;
import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.Parameter;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;

public interface ILoginWebServiceAPI {
    @WebRequest
    IWebService<GetPatientAccessesResponse> getPatientAccesses(@Context UserContext userContext,
                                                               @Parameter boolean useBlobResourceTicket,
                                                               @Parameter boolean getRemoteSubjects);

    @WebRequest
    IWebService<GetPatientAccessesResponse> getFullyFeaturedPatientAccesses(@Context UserContext userContext);

    @WebRequest
    IWebService<GetOIDCFederatedLogoutResponse> getFederatedOIDCLogout(@Context UserContext userContext);
}

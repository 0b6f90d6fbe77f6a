/*
 * Declares a single request that takes a user context, a device source and an array of menu audit
 * events, and returns a web-service object typed to the audit response. The annotations mark which
 * argument supplies the context and which two become request parameters; the generated class
 * implements it.
 */
package com.brivitra.patientengagement.homepage.audit;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.Parameter;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;

public interface IHomePageMenuAuditWebServiceAPI {

    @WebRequest
    IWebService<HomePageMenuAuditResponse> auditMenuActions(@Context UserContext context,
                                                            @Parameter String deviceSource,
                                                            @Parameter HomePageMenuAuditEvent[] menuActions);

}

/*
 * Declares the factory for home-page feed requests: each method returns a configured but unsent
 * IWebService for an action, the item feed fetch, a patient-scoped action or a feed item audit.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface ItemFeedWebService {
    IWebService createActionRequest(UserContext userContext, String actionPath, boolean isExternal, String orgId);

    IWebService createGetItemFeedRequest(UserContext userContext, GetItemFeedRequest request);

    IWebService createPatientActionRequest(PatientContext patientContext, String actionPath);

    IWebService createAuditFeedItemRequest(UserContext userContext, AuditFeedItemRequest request);

}

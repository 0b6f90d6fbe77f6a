/*
 * Declares two builders for the request that audits an explore-more view, one taking any user
 * session and one taking a patient session; both return an unsent IWebService.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.AuditExploreMoreViewRequest;

public interface AuditExploreMoreViewService {
  IWebService auditExploreMoreView(UserContext userContext, AuditExploreMoreViewRequest request);

  IWebService auditExploreMoreViewForPatient(PatientContext patientContext, AuditExploreMoreViewRequest request);
}

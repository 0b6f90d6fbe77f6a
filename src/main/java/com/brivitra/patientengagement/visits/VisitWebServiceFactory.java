/*
 * Declares how the visit web services are created: one fetches the bedside after-visit summaries
 * for an encounter, and one records a view of them. VisitWebServiceLocator supplies the default
 * implementation.
 */
package com.brivitra.patientengagement.visits;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.visits.models.GetBedsideAfterVisitSummariesResponse;

public interface VisitWebServiceFactory {
    IWebService<GetBedsideAfterVisitSummariesResponse> createAfterVisitSummaryService(@NonNull EncounterContext encounterContext, @NonNull String applicationId, @NonNull Boolean logAuditing);
    /**
     * Returns a raw IWebService; the default implementation builds it with a Void response type.
     */
    IWebService createLogViewService(@Nullable PatientContext patientContext, @NonNull String applicationId, @NonNull String dcsId, @NonNull String nowEncounterCsn, @NonNull String nowEncounterUci);
}

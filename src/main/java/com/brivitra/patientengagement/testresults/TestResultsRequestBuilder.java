/*
 * Declares the three builders that turn a patient or encounter context into a configured web
 * service request for test result data. Paging state for list loads is passed in as an array of
 * IncrementalLoadingTracker.
 */
package com.brivitra.patientengagement.testresults;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.testresults.models.IncrementalLoadingTracker;

public interface TestResultsRequestBuilder {
    /**
     * In the default implementation, nextLabMaps, showExternalBannerBool and loadCachedH2GData
     * become request parameters.
     */
    IWebService createPatientListRequest(@NonNull PatientContext patientContext, @NonNull IncrementalLoadingTracker[] nextLabMaps, boolean showExternalBannerBool, boolean loadCachedH2GData);

    IWebService createTestListRequest(@NonNull PatientContext patientContext);

    /**
     * Also takes the optional encounterCSN and encounterUCI, which the default implementation
     * passes on as request parameters.
     */
    IWebService createEncounterListRequest(@NonNull EncounterContext patientContext, @NonNull IncrementalLoadingTracker[] nextLabMaps, boolean showExternalBannerBool, @Nullable String encounterCSN, @Nullable String encounterUCI, boolean loadCachedH2GData);
}

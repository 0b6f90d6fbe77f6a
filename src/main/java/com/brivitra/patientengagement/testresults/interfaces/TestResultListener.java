package com.brivitra.patientengagement.testresults.interfaces;

import com.brivitra.patientengagement.testresults.models.TestResult;

/**
 * A listener that performs actions when events happen in the test result list.
 */
public interface TestResultListener {
    void onExternalIconTapped(TestResult result);
    void onRefresh();
    /**
     * Receives the error text when loading the list fails.
     */
    void onFailure(String error);
}

package com.brivitra.patientengagement.testresults.interfaces;

import com.brivitra.patientengagement.testresults.models.TestResult;

/**
 * A listener that performs actions when events happen in the test result list.
 */
public interface TestResultListener {
    void onExternalIconTapped(TestResult result);
    void onLoadNextPage();
    /**
     * Receives the full pre text when its show-more button or text is tapped.
     */
    void onShowMoreTapped(String preText);
}

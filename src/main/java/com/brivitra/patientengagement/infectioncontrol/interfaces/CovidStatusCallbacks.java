/*
 * Declares the events a COVID status screen reports to its host: choosing a test result, a
 * previous screening, the vaccine questionnaire, the screening link, share or QR codes; a loaded
 * status; and pre-login banner dismissal, learn-more and preview toggling.
 */
package com.brivitra.patientengagement.infectioncontrol.interfaces;

import com.brivitra.patientengagement.infectioncontrol.models.CovidPreviousScreening;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;

public interface CovidStatusCallbacks {
    void onTestResultSelected(CovidTestResult testResult);
    void onPreviousScreeningSelected(CovidPreviousScreening screening);
    void onVaccineQuestionnaireSelected();
    void onStatusLoaded(CovidStatus status);
    void onPreloginBannerDismissed();
    void onScreeningLinkSelected();
    void onShareSelected();
    void onPreloginLearnMore();
    void onQrCodesSelected();
    void onPreloginPreviewToggled();
}

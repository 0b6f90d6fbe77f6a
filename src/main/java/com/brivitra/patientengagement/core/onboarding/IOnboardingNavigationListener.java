/*
 * Receives clicks from the four onboarding navigation buttons: action, next, back and video.
 */
package com.brivitra.patientengagement.core.onboarding;

public interface IOnboardingNavigationListener {
    void onActionClicked();
    void onNextClicked();
    void onBackClicked();
    void onPlayVideoClicked();
}

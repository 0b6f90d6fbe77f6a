/*
 * Callback the onboarding header calls when its skip button is tapped.
 */
package com.brivitra.patientengagement.core.onboarding;

public interface IOnboardingHeaderListener {
    void onSkip();
}

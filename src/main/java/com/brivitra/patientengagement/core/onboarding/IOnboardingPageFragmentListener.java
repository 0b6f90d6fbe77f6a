/*
 * Lets an onboarding page ask its container to finish, go back or move forward.
 */
package com.brivitra.patientengagement.core.onboarding;

public interface IOnboardingPageFragmentListener {
    void onFinish(boolean shouldNotifyServer);
    void onBack();
    void next();
}

/*
 * Callback for onboarding completion, with the flag true when it ended in error.
 */
package com.brivitra.patientengagement.core.onboarding;

public interface IOnboardingListener {
    void onComplete(boolean isError);
}

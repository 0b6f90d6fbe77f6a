/*
 * Wraps a PreLoginActivity as a no-argument function; each invocation returns whatever
 * activity.buildOnboardingSteps() returns at that moment.
 */
package com.brivitra.patientengagement.onboarding

import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI

class MidLoginStepsProvider(val activity: PreLoginActivity): () ->
ArrayList<IOnboardingComponentAPI.PreLoginOnboardingSteps> {
    override fun invoke(): ArrayList<IOnboardingComponentAPI.PreLoginOnboardingSteps> {
        return activity.buildOnboardingSteps()
    }
}

package com.brivitra.patientengagement.onboarding.views

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI

// Content of each item in the row: a dot that is highlighted for the org terms step.
class ItemContent(val items: List<IOnboardingComponentAPI.MidLoginOnboardingSteps>) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
            // The index is assumed valid because the row was built with items.size entries.
            val item = items[index]

            // Only the org terms step draws a highlighted dot; every other step draws a plain dot.
            OnboardingProgressDot(
                item.ordinal == IOnboardingComponentAPI.MidLoginOnboardingSteps.ORG_TERMS_CONDITIONS.ordinal
            )
    }
}

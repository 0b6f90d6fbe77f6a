package com.brivitra.patientengagement.onboarding.views

import androidx.compose.foundation.lazy.w
import androidx.compose.runtime.internal.c
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI

// Adds one item per onboarding step to the row, without keys.
internal class LazyRowContent(val items: List<IOnboardingComponentAPI.MidLoginOnboardingSteps>) : (w) -> Unit {
    override fun invoke(lazyListScope: w) {
        // Passing null for keys ties item identity to position, so reordering steps recreates the
        // items.
        lazyListScope.b(
            items.size,
            null,
            ContentTypeProvider(NoKeyProvider, items),
            c.c(-632812321, true, ItemContent(items = items))
        )
    }
}

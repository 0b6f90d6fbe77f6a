/*
 * Fills a lazy row with one progress dot per onboarding step. Null keys leave items identified by
 * position, and NoKeyProvider gives every item a null content type.
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.compose.foundation.lazy.LazyListScope
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI

// Adds one item per onboarding step to the row, without keys.
internal class LazyRowContent(val items: List<IOnboardingComponentAPI.MidLoginOnboardingSteps>) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        lazyListScope.items(
            items.size,
            null,
            ContentTypeProvider(NoKeyProvider, items)
        ) { index -> ItemContent(items = items)(this, index) }
    }
}

package com.brivitra.patientengagement.onboarding.views

import androidx.compose.foundation.lazy.b
import androidx.compose.runtime.l
import androidx.compose.runtime.o
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI

// Content of each item in the row: a dot that is highlighted for the org terms step.
class ItemContent(val items: List<IOnboardingComponentAPI.MidLoginOnboardingSteps>) : (b, Int, l, Int) -> Unit {
    override fun invoke(
        itemScope: b,
        index: Int,
        composer: l,
        changed: Int
    ) {
        var dirty: Int
        // When the caller gave no stability bits for the scope, they are derived by comparing it
        // with the previous call.
        if ((changed and 0xe) == 0) {
            dirty = (if (composer.P(itemScope)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        if ((changed and 0x70) == 0) {
            dirty = dirty or if (composer.h(index)) 32 else 16
        }
        // 146 means nothing changed; if the composer can skip, the item is not recomposed.
        if ((dirty and 0x2db) == 146 && composer.r()) {
            composer.z()
        } else {
            if (o.G()) {
                o.S(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)")
            }
            // The index is assumed valid because the row was built with items.size entries.
            val item = items[index]

            // Only the org terms step draws a highlighted dot; every other step draws a plain dot.
            drawProgressDot(
                item.ordinal == IOnboardingComponentAPI.MidLoginOnboardingSteps.ORG_TERMS_CONDITIONS.ordinal,
                composer,
                0
            )
            if (o.G()) {
                o.R()
            }
        }
    }
}

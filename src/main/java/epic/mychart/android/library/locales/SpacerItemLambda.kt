/*
 * Adds a fixed-height spacer as the last item of the language picker list, drawn through the
 * Composer it is handed.
 */
package epic.mychart.android.library.locales

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Item content for the language picker list that adds a 50dp spacer at the end of the list.
 */
internal class SpacerItemLambda : Function3<LazyItemScope, Composer, Int, Unit> {
    // Spacer in its compiled form (modifier, composer, change flags).
    private val spacer: @Composable (Modifier) -> Unit = { Spacer(it) }

    /**
     * Matches the item content type that LanguagePickerComposables.spacerLambda wraps, keyed
     * 82093772 like the trace below.
     */
    override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        addSpacer(item, composer, changed)
    }

    fun addSpacer(
        item: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // When the change flags pass this mask test and the composer is skipping, the group is
        // closed and no spacer is emitted.
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                82093772,
                changed,
                -1,
                "epic.mychart.android.library.locales.ComposableSingletons\$LanguagePickerFragmentKt.lambda-1.<anonymous> (LanguagePickerFragment.kt:114)"
            )
        }
        // The spacer has no content of its own, so the Modifier.height(50.dp) modifier alone sets
        // the space it takes.
        spacer.asContent<Function3<Modifier, Composer, Int, Unit>>().invoke(
            Modifier.height(
                50.dp
            ), composer, 6
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

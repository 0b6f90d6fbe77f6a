/*
 * Draws the first item of the picker's lazy list by handing the shared LanguagePickerState to the
 * fragment's header view.
 */
package epic.mychart.android.library.locales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class MainViewItemOneLambda(private val fragment: LanguagePickerFragment, private val state: LanguagePickerState) : Function3<LazyItemScope, Composer, Int, Unit> {


    override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        renderItemOne(item, composer, changed)
    }

    fun renderItemOne(
        item: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // When the change flags pass this mask test and the composer is skipping, the group is
        // closed and the header is not drawn again.
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Uses the key that MainViewLazyColumnLambda passes to composableLambdaInstance for this
        // item; start and end share the same isTraceInProgress test.
        if (isTraceInProgress()) {
            traceEventStart(
                -1502070524,
                changed,
                -1,
                "epic.mychart.android.library.locales.LanguagePickerFragment.MainView.<anonymous>.<anonymous>.<anonymous>.<anonymous> (LanguagePickerFragment.kt:110)"
            )
        }
        fragment.invokeLanguagePickerHeaderView(
            state,
            composer,
            0x48
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

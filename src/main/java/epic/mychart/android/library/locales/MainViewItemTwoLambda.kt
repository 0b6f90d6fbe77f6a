/*
 * Draws the second item of the picker's lazy list by handing the shared LanguagePickerState to the
 * fragment's content view.
 */
package epic.mychart.android.library.locales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class MainViewItemTwoLambda(private val fragment: LanguagePickerFragment, private val state: LanguagePickerState) : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        renderItemTwo(item, composer, changed)
    }

    fun renderItemTwo(
        item: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // When the change flags pass this mask test and the composer is skipping, the group is
        // closed and the content is not drawn again.
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Uses the key that MainViewLazyColumnLambda passes to composableLambdaInstance for this
        // item; start and end share the same isTraceInProgress test.
        if (isTraceInProgress()) {
            traceEventStart(
                1536419053,
                changed,
                -1,
                "epic.mychart.android.library.locales.LanguagePickerFragment.MainView.<anonymous>.<anonymous>.<anonymous>.<anonymous> (LanguagePickerFragment.kt:111)"
            )
        }
        fragment.invokeLanguagePickerContentView(
            state,
            composer,
            0x48
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

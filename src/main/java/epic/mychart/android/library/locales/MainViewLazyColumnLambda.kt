/*
 * Fills the picker's lazy column with three items in a fixed order: the header, the content, and
 * then a trailing spacer.
 */
package epic.mychart.android.library.locales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

internal class MainViewLazyColumnLambda(private val fragment: LanguagePickerFragment, private val state: LanguagePickerState) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        buildList(lazyColumn)
    }

    @Suppress("UNCHECKED_CAST")
    fun buildList(lazyColumn: LazyListScope) {
        // Each call wraps a new item object in a composable lambda whose key matches the trace key
        // that item uses.
        lazyColumn.item(
            content = composableLambdaInstance(-1502070524, true, MainViewItemOneLambda(fragment, state)).asContent<@Composable LazyItemScope.() -> Unit>()
        )
        lazyColumn.item(
            content = composableLambdaInstance(1536419053, true, MainViewItemTwoLambda(fragment, state)).asContent<@Composable LazyItemScope.() -> Unit>()
        )
        // The spacer is one shared lambda from LanguagePickerComposables, since it holds no
        // fragment or state.
        lazyColumn.item(
            content = LanguagePickerComposables.spacerLambda.asContent<@Composable LazyItemScope.() -> Unit>()
        )
    }
}

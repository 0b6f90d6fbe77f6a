/*
 * Composable dropdown content with a single preferences item. Choosing that item closes the menu
 * by clearing expanded and then runs the supplied action.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import epic.mychart.android.library.R

internal class ThreeDotMenuContent(
    private val expanded: MutableState<Boolean>,
    private val action: () -> Unit,
    private val changed: Int,
    private val context: Context,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(p1: ColumnScope) {
        drawMenu(p1)
    }

    @Composable
    private fun drawMenu(p1: ColumnScope) {
        // Remembering the lambda keyed on expanded and action keeps the same instance across
        // recompositions until either key changes. This way DropdownMenuItem is not handed a new
        // onClick on every recomposition.
        val onClick = remember(expanded, action) {
            {
                expanded.value = false
                action()
            }
        }
        DropdownMenuItem(onClick = onClick) {
            Text(
                text = context.getString(R.string.wp_menu_preferences)
            )
        }
    }
}

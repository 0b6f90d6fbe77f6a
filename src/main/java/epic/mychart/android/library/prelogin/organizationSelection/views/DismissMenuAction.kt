/*
 * Callback that closes a dropdown by setting the shared expanded state to false, which recomposes
 * whatever reads that state.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.runtime.MutableState

internal class DismissMenuAction(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        dismissMenu()
    }

    private fun dismissMenu() {
        expanded.value = false
    }
}

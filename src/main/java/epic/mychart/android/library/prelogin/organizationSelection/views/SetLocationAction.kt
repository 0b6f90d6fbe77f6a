/*
 * Dropdown click handler for a state value. It shows the chosen text, closes the menu, and records
 * the text as unsavedLocation's selectedState.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.runtime.MutableState

internal class SetLocationAction(
    private val selectedText: MutableState<String>,
    private val text: String,
    private val expanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        applyLocation()
    }

    private fun applyLocation() {
        selectedText.value = text
        expanded.value = false
        // This changes the pending location in place, so SelectLocationAction must already have
        // set that location for the state to attach to the intended country.
        unsavedLocation.selectedState = text
    }
}

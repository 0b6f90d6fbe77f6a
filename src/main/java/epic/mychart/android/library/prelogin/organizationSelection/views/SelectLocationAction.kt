/*
 * Dropdown click handler that makes the chosen LocationOption current. It updates the
 * selected-option and country-text states, closes the menu, and stores the option in the shared
 * unsavedLocation.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.runtime.MutableState
import epic.mychart.android.library.prelogin.organizationSelection.models.LocationOption

internal class SelectLocationAction(
    private val selectedLocation: MutableState<LocationOption>,
    private val location: LocationOption,
    private val countryState: MutableState<String>,
    private val expanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        applySelection()
    }

    private fun applySelection() {
        selectedLocation.value = location
        countryState.value = location.country
        expanded.value = false
        // The set-location button later applies whatever unsavedLocation holds as the filter.
        unsavedLocation = location
    }
}

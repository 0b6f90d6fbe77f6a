/*
 * Builds the button that removes the applied location filter. A click clears the applied location,
 * hides the filter sheet and drops the search engine's filter, then either empties the results or
 * runs the search again.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import android.view.View
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

internal object ClearLocationButtonFactory : (Context) -> CoreButton {
    override fun invoke(context: Context): CoreButton =
        createClearLocationButton(context)

    private fun createClearLocationButton(context: Context): CoreButton {
        return CoreButton(context).apply {
            text = context.getString(R.string.wp_org_selection_location_sheet_clear_location_button)
            type = CoreButton.ButtonType.STANDARD
            priority = ButtonPriority.SECONDARY
            tone = ButtonTone.NEGATIVE
            setOnClickListener(::onClearLocationClick)
        }
    }

    private fun onClearLocationClick(v: View) {
        OrgSelectionActivity.orgModel.apply {
            // The previous location object's selectedState is cleared before the reference is set
            // to null. When no location is applied, this step is skipped.
            if (appliedLocation.value != null)
                appliedLocation.value!!.selectedState = null

            appliedLocation.value = null
            showLocationFilters.value = false

            searchEngine.filter = null
            // With a blank search term there is nothing to search for, so the result list is just
            // emptied. Otherwise the results are refreshed without any location filter.
            if (StringUtils.isBlank(searchTerm.value)) {
                organizationSearchResultList.clear()
            } else {
                refreshSearchResults()
            }
        }
    }
}

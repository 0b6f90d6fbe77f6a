/*
 * Builds the primary, positive set-location button. A click applies the pending unsavedLocation as
 * the organization filter and then hides the filter sheet.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import android.view.View
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

internal object SetLocationButtonFactory : (Context) -> CoreButton {
    override fun invoke(context: Context): CoreButton =
        createSetLocationButton(context)

    private fun createSetLocationButton(context: Context): CoreButton {
        return CoreButton(context).apply {
            // Unlike the cancel and nearby factories, this label is read from the same context
            // that the button is built with.
            text = context.getString(R.string.wp_org_selection_location_sheet_set_location_button)
            type = CoreButton.ButtonType.STANDARD
            priority = ButtonPriority.PRIMARY
            tone = ButtonTone.POSITIVE
            setOnClickListener(::onSetLocationClick)
        }
    }

    private fun onSetLocationClick(v: View) {
        OrgSelectionActivity.orgModel.apply {
            // The filter uses whatever unsavedLocation holds at the moment of the click.
            // SelectLocationAction and SetLocationAction update that value as the user picks from
            // the dropdowns.
            applyLocationFilter(unsavedLocation)
            showLocationFilters.value = false
        }
    }
}

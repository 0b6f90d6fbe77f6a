/*
 * Builds a neutral tertiary button with a location-arrow icon placed before its label. A click
 * hides the location filter sheet and then runs the action supplied by the caller.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

internal class NearbyOrgsButtonFactory(
    private val context: Context,
    private val action: () -> Unit
) : (Context) -> CoreButton {
    override fun invoke(context: Context): CoreButton =
        createNearbyOrgsButton(context)

    private fun createNearbyOrgsButton(context: Context): CoreButton {
        return CoreButton(context).apply {
            setIcon(R.drawable.wp_locationarrow)
            // As in CancelButtonFactory, the label is read from the constructor's context rather
            // than from the context passed to invoke.
            text = this@NearbyOrgsButtonFactory.context.getString(R.string.wp_org_selection_nearby_orgs_button_text)
            type = CoreButton.ButtonType.STANDARD
            priority = ButtonPriority.TERTIARY
            tone = ButtonTone.NEUTRAL
            // False keeps the icon ahead of the text.
            putIconAfterText = false
            setOnClickListener {
                // The sheet is hidden first, so the action runs after the filter sheet has already
                // been closed.
                OrgSelectionActivity.orgModel.showLocationFilters.value = false
                action()
            }
        }
    }
}

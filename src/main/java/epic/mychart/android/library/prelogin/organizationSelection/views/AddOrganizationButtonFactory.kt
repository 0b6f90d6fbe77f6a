/*
 * Builds the view-based CoreButton that OrgSelectionButtonView embeds through AndroidView, styling
 * it as a standard, primary, positive button and wiring clicks to AddOrganizationClickListener.
 * The label and disabled flag are set here once, and AddOrganizationButtonUpdater keeps them
 * current afterwards.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.WebServer

internal class AddOrganizationButtonFactory(private val orgs: SnapshotStateList<WebServer>): (android.content.Context) -> CoreButton {
    override fun invoke(context: android.content.Context): CoreButton {
        val button = CoreButton(context)
        button.type = CoreButton.ButtonType.STANDARD
        // The list size is formatted into the string resource, so three selected organizations
        // pass "3".
        button.text = (context.getString(R.string.wp_org_selection_add_organizations_button,
            orgs.size.toString()))
        button.priority = ButtonPriority.PRIMARY
        button.tone = ButtonTone.POSITIVE
        button.setDisabled(orgs.size == 0)
        button.setOnClickListener(AddOrganizationClickListener(context))
        return button
    }
}

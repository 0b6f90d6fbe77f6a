/*
 * Runs as the AndroidView update callback, re-applying the factory's label and disabled rules to
 * the same CoreButton so it follows the current organization list.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.WebServer

internal class AddOrganizationButtonUpdater(private val context: Context, private val orgs: SnapshotStateList<WebServer>): (CoreButton) -> Unit {
    override fun invoke(button: CoreButton) {
        button.text = (context.getString(R.string.wp_org_selection_add_organizations_button,
            orgs.size.toString()))
        // An empty list gives setDisabled(true), as in the factory.
        button.setDisabled(orgs.size == 0)
    }
}

/*
 * Handles a tap on the add-organizations button: it takes the first queued organization's id,
 * sends a broadcast, clears the selection, then opens that organization's deeplink.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import android.view.View
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

internal class AddOrganizationClickListener(private val context: Context): View.OnClickListener {
    override fun onClick(v: View?) {
        // Only the first entry is used, and the factory disables the button while the list is
        // empty.
        val orgId = OrgSelectionActivity.orgModel.organizationsToAdd[0].orgId
        BroadcastManager.sendBroadcast(
            context,
            "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_SUPPRESS_AUTO_START_LOGIN"
        )
        OrgSelectionActivity.orgModel.clearSelection()
        OrgSelectionActivity.openOrgDeeplink(context, orgId)
    }
}

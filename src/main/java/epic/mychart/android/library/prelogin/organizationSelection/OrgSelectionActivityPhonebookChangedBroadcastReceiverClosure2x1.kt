/*
 * Marks the owning activity for reload when the internal phonebook-changed broadcast arrives; any
 * other action leaves the flag untouched.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class OrgSelectionActivityPhonebookChangedBroadcastReceiverClosure2x1(private val activity: OrgSelectionActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // With the constant on the left, a null intent simply fails the match.
        if ("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_INTERNAL_PHONEBOOK_CHANGED" == intent?.action) {
            activity.pendingReload = true
        }
    }
}

/*
 * Semantics block for the result's checkbox that sets the content description to the server's
 * organization name, using an empty string when the name is null.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.ui.semantics.contentDescription

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import epic.mychart.android.library.prelogin.WebServer

internal class SemanticsOrganizationLabel(private val server: WebServer) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = server.organizationName ?: ""
    }
}

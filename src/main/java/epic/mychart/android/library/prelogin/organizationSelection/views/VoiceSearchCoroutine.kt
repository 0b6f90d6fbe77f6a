/*
 * A suspending block that, when run in a coroutine scope, asks the shared org model to refresh its
 * search results.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import kotlinx.coroutines.CoroutineScope

import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

internal class VoiceSearchCoroutine : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        OrgSelectionActivity.orgModel.refreshSearchResults()
    }
}

package epic.mychart.android.library.prelogin.organizationSelection.views

import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity
import kotlinx.coroutines.m0

/**
 * Coroutine body that hands off to the model's onLaunchedEffect each time it is launched.
 */
internal class VoiceSearchCoroutine : suspend (m0) -> Unit {
    override suspend fun invoke(p1: m0) {
        OrgSelectionActivity.orgModel.onLaunchedEffect()
    }
}

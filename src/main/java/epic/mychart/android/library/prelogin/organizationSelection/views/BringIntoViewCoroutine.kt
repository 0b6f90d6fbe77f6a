/*
 * Adapts a BringIntoViewRequester into a suspending function of a CoroutineScope that ignores the
 * scope and only calls bringIntoView.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.relocation.BringIntoViewRequester

import kotlinx.coroutines.CoroutineScope

internal class BringIntoViewCoroutine(
    private val requester: BringIntoViewRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        requester.bringIntoView()
    }
}

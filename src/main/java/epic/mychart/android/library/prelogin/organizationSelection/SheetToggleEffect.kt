package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.material.n
import kotlinx.coroutines.CoroutineScope

/**
 * Drives the sheet toward whatever sheetRequested currently holds, read once when the coroutine
 * runs.
 */
internal class SheetToggleEffect(private val sheetState: n) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (OrgSelectionActivity.selectionState.sheetRequested.value) {
            sheetState.a().c()
        } else {
            sheetState.a().b()
        }
    }
}

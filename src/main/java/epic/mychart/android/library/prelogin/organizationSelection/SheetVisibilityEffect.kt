/*
 * Collects a snapshotFlow of the sheet's isCollapsed state into SheetVisibilityCollector.
 * snapshotFlow drops repeated equal values, and collect suspends until the effect is cancelled.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope

internal class SheetVisibilityEffect(private val sheetState: BottomSheetScaffoldState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        snapshotFlow(IsSheetOpenProvider(sheetState)).collect(SheetVisibilityCollector)
    }
}

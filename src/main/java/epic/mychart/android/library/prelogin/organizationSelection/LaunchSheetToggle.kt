/*
 * Effect body that launches SheetToggleEffect in the captured scope rather than effectScope.
 * Cancelling the effect therefore leaves a started expand or collapse running, and invoke doesn't
 * wait for it.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.material.BottomSheetScaffoldState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LaunchSheetToggle(
    private val scope: CoroutineScope,
    private val sheetState: BottomSheetScaffoldState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(effectScope: CoroutineScope) {
        scope.launch(block = SheetToggleEffect(sheetState))
    }
}

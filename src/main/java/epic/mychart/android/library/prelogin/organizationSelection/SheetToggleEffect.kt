package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.material.ExperimentalMaterialApi
import kotlinx.coroutines.CoroutineScope

/**
 * Drives the sheet toward whatever showLocationFilters currently holds, read once when the
 * coroutine runs.
 */
@OptIn(ExperimentalMaterialApi::class)
internal class SheetToggleEffect(private val sheetState: BottomSheetScaffoldState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (OrgSelectionActivity.orgModel.showLocationFilters.value) {
            sheetState.bottomSheetState.expand()
        } else {
            sheetState.bottomSheetState.collapse()
        }
    }
}

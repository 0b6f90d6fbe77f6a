package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.material.ExperimentalMaterialApi

/**
 * Snapshot-readable predicate over the sheet state (true while the sheet is collapsed), suitable
 * as a snapshotFlow source.
 */
@OptIn(ExperimentalMaterialApi::class)
internal class IsSheetOpenProvider(private val sheetState: BottomSheetScaffoldState) : () -> Boolean {
    override fun invoke(): Boolean = sheetState.bottomSheetState.isCollapsed
}

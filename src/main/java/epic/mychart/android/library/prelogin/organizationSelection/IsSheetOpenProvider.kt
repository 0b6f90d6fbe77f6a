package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.material.n

/**
 * Snapshot-readable predicate over the sheet state, suitable as a snapshotFlow source.
 */
internal class IsSheetOpenProvider(private val sheetState: n) : () -> Boolean {
    override fun invoke(): Boolean = sheetState.a().f()
}

package epic.mychart.android.library.prelogin.organizationSelection

import kotlinx.coroutines.flow.FlowCollector

/**
 * Mirrors the observed sheet visibility back into the shared sheetRequested flag, inverted.
 */
internal object SheetVisibilityCollector : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        updateVisibility(value)
    }
    
    private fun updateVisibility(value: Boolean) {
        val isVisible = value
        val current = OrgSelectionActivity.selectionState.sheetRequested.value
        // Writes only when the value differs, so an unchanged emission does not dirty the snapshot
        // state and trigger recomposition.
        if (current != !isVisible) {
            OrgSelectionActivity.selectionState.sheetRequested.value = !isVisible
        }
    }
}

/*
 * A stateless collector fed by SheetVisibilityEffect, so a single shared object serves it.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import kotlinx.coroutines.flow.FlowCollector

/**
 * Mirrors the observed sheet visibility back into the shared showLocationFilters flag, inverted.
 */
internal object SheetVisibilityCollector : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        updateVisibility(value)
    }
    
    private fun updateVisibility(value: Boolean) {
        val isVisible = value
        val current = OrgSelectionActivity.orgModel.showLocationFilters.value
        // The flag is written only on a difference: a collapsed sheet (true) wants false, and an
        // already false flag is left untouched.
        if (current != !isVisible) {
            OrgSelectionActivity.orgModel.showLocationFilters.value = !isVisible
        }
    }
}

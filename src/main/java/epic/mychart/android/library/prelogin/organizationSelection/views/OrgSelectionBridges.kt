/*
 * Lets callers that hold a Composer and change flags, rather than a composable scope, put the org
 * selection screen's location filter sheet, header and content into the composition. Each function
 * passes the composer and flags unchanged to composeWith. It also passes a lambda that calls the
 * matching composable with the callback given.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.runtime.Composer
import epic.mychart.android.library.prelogin.organizationSelection.composeWith

/*
    Entry points with which the compiled lambda bodies of the org selection screen (classes taking
    the composer and change flags) compose the screen's parts.
 */

/** The location filter sheet; [onDismiss] is the sheet's nearby-organizations action. */
fun OrgSelectionLocationSheetView(onDismiss: () -> Unit, composer: Composer, changed: Int) {
    composeWith(composer, changed) { OrgSelectionLocationFiltersView(onDismiss) }
}

/** The page header; [onClick] is its menu action. */
fun showOrgSelectionHeader(onClick: () -> Unit, composer: Composer, changed: Int) {
    composeWith(composer, changed) { OrgSelectionHeaderView(onClick) }
}

/** The page content; [onClick] is the nearby-organizations action. */
fun orgSelectionContentView(onClick: () -> Unit, composer: Composer, changed: Int) {
    composeWith(composer, changed) { OrgSelectionContentView(onClick) }
}

/*
 * Returns a search result's organization id; the result's resultObject must be a WebServer,
 * otherwise the cast throws.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import com.brivitra.patientengagement.core.search.SearchResult
import epic.mychart.android.library.prelogin.WebServer

internal object OrgIdMapper : Function1<SearchResult, String> {
    override fun invoke(item: SearchResult): String = (item.resultObject as WebServer).orgId
}

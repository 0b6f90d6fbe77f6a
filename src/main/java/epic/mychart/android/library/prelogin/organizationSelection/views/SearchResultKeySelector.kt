/*
 * Identity key selector, so each search result serves as its own list item key.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import com.brivitra.patientengagement.core.search.SearchResult

internal object SearchResultKeySelector : Function1<SearchResult, SearchResult> {
    override fun invoke(item: SearchResult): SearchResult = item
}

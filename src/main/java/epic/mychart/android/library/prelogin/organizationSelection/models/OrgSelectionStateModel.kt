/*
 * Holds the Compose-observable state of the organization picker: all organizations, the applied
 * country and state filter, the search term and its results, and the organizations picked for
 * adding. applyLocationFilter copies the chosen filter and installs orgFilterFunction on the
 * search engine. With a blank term it then lists matching organizations directly; otherwise it
 * runs refreshSearchResults on a background coroutine. Picks build up through setServerSelected
 * until commitOrganizationsToAdd appends them to the preferred list and saves it.
 */
package epic.mychart.android.library.prelogin.organizationSelection.models

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusRequester
import com.brivitra.patientengagement.core.search.ISearchable
import com.brivitra.patientengagement.core.search.SearchResult
import com.brivitra.patientengagement.core.search.StringSearchEngine
import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.WebServerPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

data class OrgSelectionStateModel(
    val searchEngine: StringSearchEngine = StringSearchEngine(),
    val appliedLocation: MutableState<LocationOption?> = mutableStateOf(null),
    val availableLocationModel: LocationOptionModel = LocationOptionModel(),
    val searchTerm: MutableState<String> = mutableStateOf(""),
    val preferredOrganizations: SnapshotStateList<WebServer> = mutableStateListOf(),
    val organizationList: SnapshotStateList<WebServer> = mutableStateListOf(),
    val organizationSearchResultList: SnapshotStateList<SearchResult> = mutableStateListOf(),
    val organizationsToAdd: SnapshotStateList<WebServer> = mutableStateListOf(),
    val isSearching: MutableState<Boolean> = mutableStateOf(false),
    val showLocationFilters: MutableState<Boolean> = mutableStateOf(false),
    val mainViewFocusRequester: FocusRequester = FocusRequester(),
    val failedToLoadImageSet: MutableSet<String> = HashSet(),
    val noResultsFocusRequester: FocusRequester = FocusRequester(),
    /** Set once the user has typed into the search bar (voice input and clearing leave it). */
    val searchTermEdited: MutableState<Boolean> = mutableStateOf(false)
) {
    /**
     * Clears the list before adding, so new results replace the old ones instead of piling up.
     */
    private fun replaceSearchResults(results: List<SearchResult>) {
        organizationSearchResultList.clear()
        organizationSearchResultList.addAll(results)
    }

    /**
     * Lists organizations in the filter's country without scoring, each with score 0 and no match
     * flags. A US filter also needs its selected state among the organization's locations, so US
     * with no state gives an empty list. Any other country lists every organization whose country
     * equals the code.
     */
    private fun buildSearchResults(location: LocationOption): kotlin.collections.List<SearchResult> {
        return organizationList.filter {
            location.countryCode == it.country && if (location.countryCode == "US") {
                // US organizations are only listed once a state has been selected
                location.selectedState != null && it.locationsArray.contains(location.selectedState)
            } else {
                true
            }
        }
            .map { SearchResult(it, 0f, "", BooleanArray(0)) }
    }

    /**
     * With no applied location nothing passes. With a state chosen, only the state is checked and
     * the country is ignored; otherwise the server's country must equal the selected code. A
     * searchable that is not a WebServer throws on the cast.
     */
    private fun orgFilterFunction(searchable: ISearchable): Boolean {
        val server = searchable as WebServer
        if (appliedLocation.value == null) {
            return false
        }
        val selectedCountry = appliedLocation.value?.countryCode
        val selectedState = appliedLocation.value?.selectedState

        return if (selectedState != null) server.locationsArray.contains(selectedState)
        else (server.country == selectedCountry)
    }

    /**
     * Forgets the organizations picked for adding, e.g. before switching to one of them.
     */
    fun clearSelection() {
        organizationsToAdd.clear()
    }

    /**
     * The label of the add button, with the number of organizations picked, e.g. "Add
     * organizations (2)".
     */
    fun getButtonText(context: Context): String {
        return context.getString(R.string.wp_org_selection_add_organizations_button, organizationsToAdd.size.toString())
    }

    /**
     * Picks or unpicks an organization for adding; picking one twice keeps a single entry.
     */
    fun setServerSelected(selected: Boolean, server: WebServer) {
        if (selected) {
            if (!organizationsToAdd.contains(server)) {
                organizationsToAdd.add(server)
            }
        } else {
            organizationsToAdd.remove(server)
        }
    }

    /**
     * Appends without checking for duplicates already in preferredOrganizations, then saves the
     * whole list.
     */
    fun commitOrganizationsToAdd() {
        preferredOrganizations.addAll(organizationsToAdd)
        organizationsToAdd.clear()
        WebServerPreferences.saveWebServers(preferredOrganizations)
    }

    /**
     * Gives the country name, or "state, code" when a state is chosen (for example "Ohio, US"). It
     * falls back to the all-locations string unless both country and code are set.
     */
    fun getLocationLabel(context: Context): String {
        val selectedCountryCode = appliedLocation.value?.countryCode
        var selectedCountry = appliedLocation.value?.country
        val selectedState = appliedLocation.value?.selectedState

        val locationLabel = if (selectedCountryCode != null && selectedCountry != null) {
            if (selectedState != null) {
                selectedCountry = "$selectedState, $selectedCountryCode"
            }
            selectedCountry
        } else {
            context.getString(R.string.wp_org_selection_all_locations_button_text)
        }

        return "$locationLabel"
    }

    fun applyLocationFilter(locationFilter: LocationOption) {
        // With a blank term the results are cleared here and rebuilt below; otherwise the old
        // results stay until the background search replaces them.
        if (StringUtils.isBlank(searchTerm.value)) {
            organizationSearchResultList.clear()
        }
        // Stores a new instance, so changing selectedState on the caller's object later does not
        // change the applied filter.
        appliedLocation.value = LocationOption(
            locationFilter.country,
            locationFilter.countryCode,
            locationFilter.states,
            locationFilter.selectedState
        )

        searchEngine.filter = this::orgFilterFunction
        if (appliedLocation.value != null && StringUtils.isBlank(searchTerm.value)) {
            organizationSearchResultList.addAll(buildSearchResults(appliedLocation.value!!))
        } else {
            // Runs off the main thread; isSearching is raised here and lowered by
            // refreshSearchResults once results are in.
            CoroutineScope(Dispatchers.Default).launch {
                isSearching.value = true
                refreshSearchResults()
            }
        }
    }

    fun refreshSearchResults() {
        // A blank term with a location lists that location's organizations directly; every other
        // case, including a blank term with no location, passes the term to the search engine.
        if (StringUtils.isBlank(searchTerm.value) && appliedLocation.value != null) {
            replaceSearchResults(buildSearchResults(appliedLocation.value!!))
        } else {
            replaceSearchResults(searchEngine.search(searchTerm.value))
        }
        isSearching.value = false
    }

    companion object {
        /**
         * One shared default instance, so every getEmpty caller gets the same mutable state
         * object.
         */
        private val EMPTY = OrgSelectionStateModel()

        /**
         * Java callers use it as empty().
         */
        @JvmName("empty")
        fun getEmpty(): OrgSelectionStateModel {
            return EMPTY
        }
    }
}

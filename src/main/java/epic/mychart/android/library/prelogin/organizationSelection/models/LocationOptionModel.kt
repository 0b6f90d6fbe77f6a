/*
 * Keeps a Compose-observable list of location options, adds options in batches and looks them up
 * by country code.
 */
package epic.mychart.android.library.prelogin.organizationSelection.models

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

data class LocationOptionModel(
    val locationOptionsList: SnapshotStateList<LocationOption> = mutableStateListOf()
) {
    fun addLocationOptions(locationOptions: List<LocationOption>) {
        locationOptionsList.addAll(locationOptions)
    }

    /**
     * Matches case-sensitively, unlike containsCountryCode, and throws NoSuchElementException when
     * no option matches.
     */
    fun getLocationOptionByCountryCode(countryCode: String): LocationOption {
        return locationOptionsList.first { it.countryCode == countryCode }
    }

    fun containsCountryCode(countryCode: String): Boolean {
        return locationOptionsList.any { it.countryCode.equals(countryCode, ignoreCase = true) }
    }

}

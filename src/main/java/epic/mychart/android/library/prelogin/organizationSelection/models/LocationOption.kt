/*
 * A selectable country, with an optional list of states and a mutable chosen state.
 */
package epic.mychart.android.library.prelogin.organizationSelection.models

data class LocationOption(
    val country: String,
    val countryCode: String,
    val states: List<String>? = null,
    var selectedState: String? = null
)

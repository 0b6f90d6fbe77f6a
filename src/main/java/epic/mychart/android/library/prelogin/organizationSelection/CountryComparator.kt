/*
 * Orders location options by country name in natural, case-sensitive string order.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import epic.mychart.android.library.prelogin.organizationSelection.models.LocationOption

class CountryComparator : Comparator<LocationOption> {
    override fun compare(a: LocationOption, b: LocationOption): Int = compareValues(a.country, b.country)
}

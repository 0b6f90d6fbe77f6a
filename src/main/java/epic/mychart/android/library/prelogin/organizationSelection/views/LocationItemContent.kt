/*
 * Composable row content for one location option in a dropdown, showing only that option's country
 * as a single Text.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import epic.mychart.android.library.prelogin.organizationSelection.models.LocationOption

internal class LocationItemContent(
    private val location: LocationOption,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        drawLocationItem(p1)
    }

    @Composable
    private fun drawLocationItem(p1: RowScope) {
        // Only the country is displayed. The option's selectedState, which SetLocationAction
        // writes, never appears here.
        Text(
            text = location.country,
        )
    }
}

/*
 * Layout callback that converts a node's measured pixel width to dp with the given density and
 * writes it into shared state, which ConstrainStartBinder reads.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

internal class OnCoordinatesChanged(private val width: MutableState<Dp>, private val density: Density) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        with(density) {
            width.value = coordinates.size.width.toDp()
        }
    }
}

/*
 * Flow collector that writes each emitted orientation value into a Compose int state, so
 * composables that read that state recompose whenever the orientation changes.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector

internal class OrientationCollector(
    private val orientationState: MutableIntState,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        storeOrientation(value)
    }

    private fun storeOrientation(value: Int) {
        orientationState.intValue = value
    }
}

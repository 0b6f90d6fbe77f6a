/*
 * Writes each integer emitted by a flow into the given MutableIntState; the latest emission
 * overwrites earlier ones.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.runtime.MutableIntState

import kotlinx.coroutines.flow.FlowCollector

internal class OrientationStateCollector(
    private val orientationState: MutableIntState
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        orientationState.intValue = value
    }
}

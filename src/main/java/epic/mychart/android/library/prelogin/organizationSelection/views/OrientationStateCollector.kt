package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.runtime.i1
import kotlinx.coroutines.flow.FlowCollector

internal class OrientationStateCollector(
    private val orientationState: i1
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Every emitted value is passed on; nothing is filtered or deduplicated here.
        orientationState.m(value)
    }
}

package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.ui.geometry.f
import androidx.compose.ui.platform.d4

internal class TextToolbarHideOnDragLambda(
    private val textToolbar: d4?
) : Function1<f, Unit> {
    override fun invoke(offset: f) {
        // When no toolbar is available, a drag does nothing here.
        textToolbar?.b()
    }
}

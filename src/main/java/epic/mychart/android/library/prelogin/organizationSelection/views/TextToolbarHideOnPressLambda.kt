package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.ui.geometry.f
import androidx.compose.ui.input.pointer.z
import androidx.compose.ui.platform.d4

internal class TextToolbarHideOnPressLambda(
    private val textToolbar: d4?
) : Function2<z, f, Unit> {
    override fun invoke(change: z, offset: f) {
        // When no toolbar is available, a press does nothing here.
        textToolbar?.b()
    }
}

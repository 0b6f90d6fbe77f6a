package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.t

/**
 * Holds no state, so one shared instance serves every semantics block.
 */
internal object SemanticsInitializer : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        t.x(semantics)
    }
}

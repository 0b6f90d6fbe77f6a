package epic.mychart.android.library.locales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object LanguagePickerComposables {

    /**
     * Shared content for the trailing spacer item; its key 82093772 matches the trace key used in
     * SpacerItemLambda.
     */
    @Suppress("UNCHECKED_CAST")
    val spacerLambda: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(82093772, false, SpacerItemLambda()) as Function3<LazyItemScope, Composer, Int, Unit>
}

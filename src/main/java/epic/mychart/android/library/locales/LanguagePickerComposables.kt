package epic.mychart.android.library.locales

import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * A composable lambda as the (compiled) function type its caller takes. The cast stays unchecked:
 * a ComposableLambda counts as a Function2 to Kotlin's arity check of an explicit cast.
 */
@Suppress("UNCHECKED_CAST")
internal fun <F> Any.asContent(): F = this as F

internal object LanguagePickerComposables {

    /**
     * Shared content for the trailing spacer item; its key 82093772 matches the trace key used in
     * SpacerItemLambda.
     */
    val spacerLambda: ComposableLambda = composableLambdaInstance(82093772, false, SpacerItemLambda())
}

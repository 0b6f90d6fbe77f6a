package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Runs [block] with the composer handed to a compiled composable lambda body (the FunctionN
 * classes of this package take the composer and change flags as their last two arguments).
 * A composable lambda is itself a Function2 of (Composer, Int), so the block is invoked with them
 * and composes into the caller's slot table, in its own group.
 */
@Suppress("UNCHECKED_CAST")
internal fun composeWith(composer: Composer, changed: Int, block: @Composable () -> Unit) {
    (block as Function2<Composer, Int, Unit>).invoke(composer, changed)
}

/*
 * Holds one composable lambda that wraps OrgSelectionContent under key 910336306, created
 * untracked. It is handed out as a no-argument composable for the bottom bar.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object OrgSelectionComposables {
    val lambda1: Function2<Composer, Int, Any?> = composableLambdaInstance(
        910336306,
        false,
        OrgSelectionContent
    )

    /** The scaffold's bottom bar: the add-organizations button. */
    @Suppress("UNCHECKED_CAST")
    fun getBottomBarContent(): @Composable () -> Unit = lambda1 as @Composable () -> Unit
}

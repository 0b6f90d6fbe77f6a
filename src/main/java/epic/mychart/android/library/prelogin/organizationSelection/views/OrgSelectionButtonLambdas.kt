package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/*
    Holds the composable lambdas used by the org selection button view, so each is created only once.
 */
internal object OrgSelectionButtonLambdas {

    // Empty content for the bottom app bar.
    val bottomBarButtonLambda: @Composable RowScope.() -> Unit = {}
}

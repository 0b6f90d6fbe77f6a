package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/*
    Holds the composable lambdas used by the org selection content view, so each is created only once.
 */
internal object OrgSelectionContentLambdas {

    /**
     * A spacer padded 8dp on every side, used as a list item to add fixed space between entries.
     */
    val contentItemLambda: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.padding(8.dp)
        )
    }
}

/*
 * Composes the bottom button area of organization selection: a full-width column holding a
 * ConstraintLayout with a white BottomAppBar and a column that contains an embedded CoreButton.
 * The button is created by AddOrganizationButtonFactory and refreshed by
 * AddOrganizationButtonUpdater, and both read the organizationsToAdd list of the activity's shared
 * model.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.BottomAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

@Composable
fun OrgSelectionButtonView() {
    // Remembered once, so later recompositions reuse the same snapshot list that the factory and
    // updater read.
    val orgs = remember { OrgSelectionActivity.orgModel.organizationsToAdd }
    val context = LocalContext.current

    Column(modifier = Modifier.fillMaxWidth()) {
        ConstraintLayout {
            val (divider, content) = createRefs()
            BottomAppBar(
                modifier = Modifier.constrainAs(divider, ButtonAnchorConstraint(content)),
                backgroundColor = Color.White,
            ) { }
            Column(modifier = Modifier.constrainAs(content, ButtonEndConstraint)) {
                AndroidView(
                    factory = AddOrganizationButtonFactory(orgs),
                    update = AddOrganizationButtonUpdater(context, orgs),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp),
                )
            }
        }
    }
}

package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import com.brivitra.patientengagement.core.R

/*
    Holds the composable lambdas used by the org selection header view, so each is created only once.
 */
internal object OrgSelectionHeaderLambdas {

    /**
     * The search icon is decorative, so an empty content description keeps screen readers from
     * announcing it.
     */
    val headerIconLambda: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.wp_ic_search), contentDescription = "")
    }
}

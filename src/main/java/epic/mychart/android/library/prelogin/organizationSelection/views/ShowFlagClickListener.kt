package epic.mychart.android.library.prelogin.organizationSelection.views

import android.view.View
import androidx.compose.ui.platform.d4
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

/**
 * Click handler that raises the shared flag state; the keyboard controller may be null, and then
 * only the flag is set.
 */
internal class ShowFlagClickListener(private val keyboardController: d4?) : View.OnClickListener {
    override fun onClick(view: View) {
        // Runs before the flag is raised, so the keyboard call happens first on every click.
        keyboardController?.b()
        OrgSelectionActivity.orgModel.showFlagState().value = true
    }
}

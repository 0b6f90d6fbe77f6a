/*
 * Sets a CoreButton's text from the shared org model's getButtonText, using the Context this
 * binder was built with.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

internal class ButtonTextBinder(private val context: Context) : (CoreButton) -> Unit {
    fun bindButtonText(it: CoreButton) {
        // The text is fetched again on every call, so each invocation reflects the model's current
        // state.
        it.text = OrgSelectionActivity.orgModel.getButtonText(context)
    }

    override fun invoke(p1: CoreButton) {
        bindButtonText(p1)
    }

}

/*
 * Builds the tertiary, negative-toned cancel button for the location filter sheet. A click only
 * hides that sheet through the shared orgModel flag.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

internal class CancelButtonFactory(
    private val context: Context,
) : (Context) -> CoreButton {
    override fun invoke(context: Context): CoreButton =
        createCancelButton(context)

    private fun createCancelButton(context: Context): CoreButton {
        return CoreButton(context).apply {
            // The label is read from the constructor's context, while the view itself is created
            // with the context passed to invoke.
            text = this@CancelButtonFactory.context.getString(R.string.wp_generic_cancel)
            type = CoreButton.ButtonType.STANDARD
            priority = ButtonPriority.TERTIARY
            tone = ButtonTone.NEGATIVE
            setOnClickListener {
                // Only the visibility flag changes, so the applied location and the search results
                // stay as they were.
                OrgSelectionActivity.orgModel.showLocationFilters.value = false
            }
        }
    }
}

package epic.mychart.android.library.locales

import android.content.Context
import com.brivitra.patientengagement.core.R

internal class UnsavedChangesTextLambda(private val context: Context) : Function1<String, String> {
    override fun invoke(placeholder: String): String {
        return unsavedChangesText(placeholderValue = placeholder)
    }

    /**
     * Used as the formatter passed to StringUtilsKt.buildHtmlPlaceholder. The placeholder fills the format
     * argument of the unsaved changes text.
     */
    fun unsavedChangesText(placeholderValue: String): String {
        return context.getString(
            R.string.wp_language_picker_unsaved_changes_dialog_text,
            placeholderValue
        )
    }


}

/*
 * Creates a standard, secondary, neutral CoreButton for a given Context. It uses the text, text
 * size and icon size fixed at construction, plus a fixed menu icon. Clicking the button hides the
 * soft keyboard when a controller is available and shows the location filters through
 * ShowFlagClickListener.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.ui.platform.SoftwareKeyboardController

import android.content.Context
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import epic.mychart.android.library.R

internal class SecondaryButtonFactory(private val text: String?,
                                     private val textSize: Float,
                                     private val iconSize: Int,
                                     private val keyboardController: SoftwareKeyboardController?) : (Context) -> CoreButton {
    fun createButton(buttonContext: Context): CoreButton {
        val coreButton = CoreButton(buttonContext)
        // text may be null and is assigned exactly as given.
        coreButton.text = text
        coreButton.setIcon(R.drawable.menu_onmyway)
        coreButton.type = CoreButton.ButtonType.STANDARD
        coreButton.priority = ButtonPriority.SECONDARY
        coreButton.tone = ButtonTone.NEUTRAL
        coreButton.textSize = textSize
        coreButton.iconSize = iconSize
        // Each created button gets its own listener, and all of them share the same keyboard
        // controller.
        coreButton.setOnClickListener(ShowFlagClickListener(keyboardController))
        return coreButton
    }

    override fun invoke(p1: Context): CoreButton {
        return createButton(p1)
    }

}

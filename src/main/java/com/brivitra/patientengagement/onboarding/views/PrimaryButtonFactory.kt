/*
 * Creates a standard CoreButton with primary priority and positive tone, labelled with text, whose
 * clicks run onClick.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

/**
 * Lambda factory for creating the primary button.
 */
internal class PrimaryButtonFactory(
    private val text: String,
    private val onClick: () -> Unit
) : (Context) -> CoreButton {

    override fun invoke(context: Context): CoreButton {
        val button = CoreButton(context)
        button.type = CoreButton.ButtonType.STANDARD
        button.text = text
        button.priority = ButtonPriority.PRIMARY
        button.tone = ButtonTone.POSITIVE
        // Wrapping onClick in a View.OnClickListener lets a Kotlin function drive the platform
        // click callback; the clicked View is ignored.
        button.setOnClickListener(PrimaryButtonClickListener(onClick))
        return button
    }
}

/*
 * Creates a standard CoreButton with secondary priority and negative tone, labelled with text,
 * whose clicks run onClick. It matches PrimaryButtonFactory apart from priority, tone and listener
 * class.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

/**
 * Lambda factory for creating the secondary button.
 */
internal class SecondaryButtonFactory(
    private val text: String,
    private val onClick: () -> Unit
) : (Context) -> CoreButton {

    override fun invoke(context: Context): CoreButton {
        val button = CoreButton(context)
        button.type = CoreButton.ButtonType.STANDARD
        button.text = text
        button.priority = ButtonPriority.SECONDARY
        button.tone = ButtonTone.NEGATIVE
        // The listener ignores the clicked View and just runs onClick.
        button.setOnClickListener(SecondaryButtonClickListener(onClick))
        return button
    }
}

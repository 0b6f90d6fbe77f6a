/*
 * Hosts the view-based CoreButton inside Compose through AndroidView. The factory creates the view
 * once and copies every argument onto it. The update block copies the same arguments again on each
 * recomposition, so later changes reach the view that already exists. The enabled flag is passed
 * inverted, as setDisabled(!enabled).
 */
package com.brivitra.patientengagement.core.compose.button

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

@Composable
fun CoreButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    type: CoreButton.ButtonType = CoreButton.ButtonType.STANDARD,
    enabled: Boolean = true,
    text: String,
    textColor: Color? = null,
    priority: ButtonPriority = ButtonPriority.PRIMARY,
    tone: ButtonTone = ButtonTone.POSITIVE,
    theme: IPETheme? = null,
) {
    // Keep the factory and update blocks setting the same properties, because update is the only
    // path by which new argument values reach the view after it has been created.
    AndroidView(
        factory = { context ->
            CoreButton(context).apply {
                this.type = type
                setDisabled(!enabled)
                this.text = text
                // A null textColor gives a null override; any other Compose color is converted to
                // an ARGB Int for the view.
                textColorOverride = textColor?.toArgb()
                this.priority = priority
                this.tone = tone
                themeOverride = theme
                // Update registers a new listener each time, so the view calls the latest onClick
                // instead of the one captured when the view was created.
                setOnClickListener { onClick() }
            }
        },
        modifier = modifier.semantics(mergeDescendants = false) {
            // Exposes the hosted view to accessibility services with the button role;
            // mergeDescendants = false keeps it from merging the semantics of its children.
            role = Role.Button
        },
        update = { coreButton ->
            coreButton.type = type
            coreButton.setDisabled(!enabled)
            coreButton.text = text
            coreButton.textColorOverride = textColor?.toArgb()
            coreButton.priority = priority
            coreButton.tone = tone
            coreButton.themeOverride = theme
            coreButton.setOnClickListener { onClick() }
        }
    )
}

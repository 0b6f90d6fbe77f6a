package com.brivitra.patientengagement.core.compose.button.icon

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider

/**
 * Base icon button containing shared logic to all icon buttons.
 * @param onClick Lambda function to run when the button is tapped.
 * @param modifier A Modifier this composable should respect.
 * @param testTag Label of the button's click action for accessibility services.
 * @param content Content to draw inside the button, using the color of the BAR_BUTTON_COLOR brand color.
 */
@Composable
private fun BaseCoreIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    testTag: String?,
    content: @Composable (color: Color) -> Unit
) {
    // The theme is read on every recomposition, so the tint follows whatever theme is current when
    // the button is drawn.
    val theme = PEThemeProvider.currentTheme
    IconButton(
        onClick = onClick,
        modifier = modifier.semantics {
            // Adds a label to the existing click action for accessibility services; a null action
            // keeps IconButton's own click handling, and a null label leaves the action unlabeled.
            this.onClick(label = testTag, action = null)
        },
    ) {
        // The content lambda receives the tint rather than choosing one, so every icon button uses
        // the BAR_BUTTON_COLOR brand color.
        content.invoke(theme.getBrandedColor(IPETheme.BrandedColor.BAR_BUTTON_COLOR))
    }
}

/**
 * Generic icon button.
 * @param onClick Lambda function to run when the button is tapped.
 * @param imageVector The image to show on this button.
 * @param modifier A Modifier this composable should respect.
 * @param iconPadding Padding to apply inside the button around the icon.
 * @param contentDescription Accessibility description for the button.
 * @param testTag Label of the button's click action for accessibility services.
 */
@Composable
fun CoreIconButton(
    onClick: () -> Unit,
    imageVector: ImageVector,
    modifier: Modifier = Modifier,
    iconPadding: Dp = 32.dp,
    contentDescription: String,
    testTag: String? = null,
) = BaseCoreIconButton(
    onClick = onClick,
    modifier = modifier,
    testTag = testTag,
) { color ->
    Icon(
        imageVector = imageVector,
        contentDescription = contentDescription,
        modifier = Modifier.padding(iconPadding),
        tint = color,
    )
}

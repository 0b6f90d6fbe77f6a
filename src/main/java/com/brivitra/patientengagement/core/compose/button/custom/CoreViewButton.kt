/*
 * Wraps the Material Button with a transparent background, so only the content and the elevation
 * shadow are drawn. Callers choose the elevation, the shape and the row content.
 */
package com.brivitra.patientengagement.core.compose.button.custom

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ButtonElevation
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

@Composable
fun CoreViewButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    elevation: ButtonElevation? = ButtonDefaults.elevation(),
    shape: Shape = MaterialTheme.shapes.small,
    content: @Composable RowScope.() -> Unit,
) {
    // Only the background color is overridden. Content and disabled colors keep the Material
    // defaults, so callers tint their own content, as CoreShareButton does.
    val colors = ButtonDefaults.buttonColors(
        backgroundColor = Color.Transparent,
    )

    Button(
        onClick = onClick,
        modifier = modifier,
        elevation = elevation,
        shape = shape,
        colors = colors,
        content = content,
    )
}

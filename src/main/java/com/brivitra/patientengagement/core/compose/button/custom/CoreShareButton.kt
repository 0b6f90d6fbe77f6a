/*
 * Builds a pill-shaped share button on top of CoreViewButton, showing a share icon followed by a
 * localized label. Both the icon and the label are tinted with the current theme's link color.
 * Callers supply only the click action and an optional modifier; the shape, icon, text and colors
 * are fixed here.
 */
package com.brivitra.patientengagement.core.compose.button.custom

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Share
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider

@Composable
fun CoreShareButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The theme is read once per composition, so the icon and the label take the same branded link
    // color.
    val theme = PEThemeProvider.currentTheme

    // RoundedCornerShape(50) rounds each corner by 50 percent of the button's size, so the ends
    // become full semicircles.
    CoreViewButton(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(50),
        content = {
            Icon(
                imageVector = Icons.Rounded.Share,
                contentDescription = null,
                modifier = Modifier.padding(end = 4.dp),
                tint = theme.getBrandedColor(IPETheme.BrandedColor.LINK_COLOR),
            )
            Text(
                text = stringResource(R.string.wp_file_view_share),
                color = theme.getBrandedColor(IPETheme.BrandedColor.LINK_COLOR),
            )
        }
    )
}

/**
 * Renders the button in the IDE preview with a click handler that does nothing.
 */
@Preview
@Composable
private fun ShareButtonPreview() {
    CoreShareButton(
        onClick = {}
    )
}

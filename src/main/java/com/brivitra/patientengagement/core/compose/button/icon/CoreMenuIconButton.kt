package com.brivitra.patientengagement.core.compose.button.icon

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.brivitra.patientengagement.core.R

/**
 * Icon button with the menu icon.
 * @param onClick Lambda function to run when the button is tapped.
 * @param modifier A Modifier this composable should respect.
 */
@Composable
fun CoreMenuIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The label string names the button and the hint string becomes the spoken label of its click
    // action, so both resources must stay set for screen readers.
    CoreIconButton(
        onClick = onClick,
        imageVector = Icons.Filled.Menu,
        modifier = modifier,
        contentDescription = stringResource(R.string.wp_header_menu_accessibility_label),
        testTag = stringResource(R.string.wp_header_menu_accessibility_hint),
    )
}

/**
 * Design-time preview only; the empty click lambda means tapping it does nothing.
 */
@Preview
@Composable
private fun CoreMenuIconButtonPreview() {
    CoreMenuIconButton(onClick = {})
}

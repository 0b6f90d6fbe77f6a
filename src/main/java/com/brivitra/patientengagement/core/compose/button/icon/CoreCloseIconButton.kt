package com.brivitra.patientengagement.core.compose.button.icon

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.brivitra.patientengagement.core.R

/**
 * Icon button with the close icon.
 * @param onClick Lambda function to run when the button is tapped.
 * @param modifier A Modifier this composable should respect.
 */
@Composable
fun CoreCloseIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // No testTag is passed, so the click action gets no custom accessibility label; only the
    // content description is announced.
    CoreIconButton(
        onClick = onClick,
        imageVector = Icons.Filled.Close,
        modifier = modifier,
        contentDescription = stringResource(R.string.wp_core_mychartweb_close),
    )
}

/**
 * Design-time preview only; the empty click lambda means tapping it does nothing.
 */
@Preview
@Composable
private fun CoreCloseIconButtonPreview() {
    CoreCloseIconButton(onClick = {})
}

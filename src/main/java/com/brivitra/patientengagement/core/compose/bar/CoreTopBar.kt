/*
 * Wraps Material's TopAppBar so screens share one themed bar. Every color comes from
 * PEThemeProvider.currentTheme: bar tint for the background, bar text color for the title and
 * content, and bar button color for the back arrow. The arrow does no navigation of its own. It
 * forwards a press to the OnBackPressedDispatcher of the nearest owner, so the usual back handling
 * runs.
 */
package com.brivitra.patientengagement.core.compose.bar

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview

import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider

/**
 * The app's top bar in the current theme's bar colors: an optional back button, the title and the
 * [trailingBarItems] (close button, menu, ...) at the end.
 *
 * @param title The text shown in the bar, on one line.
 * @param showBackButton Whether a back button leads the bar; it presses the system back.
 */
@Composable
fun CoreTopBar(
    title: String,
    modifier: Modifier = Modifier,
    showBackButton: Boolean = true,
    trailingBarItems: @Composable RowScope.() -> Unit,
) {
    val theme = PEThemeProvider.currentTheme
    // Used both for the title and as contentColor, so trailing items that take the default content
    // color match the title.
    val textColor = theme.getBrandedColor(IPETheme.BrandedColor.BAR_TEXT_COLOR)
    // Null when no OnBackPressedDispatcherOwner is provided; the back button then does nothing on
    // tap.
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    TopAppBar(
        title = { Text(text = title, color = textColor, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        modifier = modifier,
        navigationIcon = if (showBackButton) {
            {
                IconButton(onClick = { backDispatcher?.onBackPressed() }) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null,
                        tint = theme.getBrandedColor(IPETheme.BrandedColor.BAR_BUTTON_COLOR),
                    )
                }
            }
        } else {
            // Null rather than an empty lambda tells TopAppBar there is no navigation icon, so no
            // icon slot is laid out.
            null
        },
        actions = trailingBarItems,
        backgroundColor = theme.getBrandedColor(IPETheme.BrandedColor.BAR_TINT_COLOR),
        contentColor = textColor,
    )
}

/**
 * Preview of the default case, with the back button.
 */
@Preview
@Composable
private fun CoreTopBarPreview() {
    CoreTopBar(
        title = "Title",
        trailingBarItems = `ComposableSingletons$CoreTopBarKt`.lambda1,
    )
}

@Preview
@Composable
private fun CoreTopBarWithoutBackButtonPreview() {
    CoreTopBar(
        title = "Title",
        showBackButton = false,
        trailingBarItems = `ComposableSingletons$CoreTopBarKt`.lambda2,
    )
}

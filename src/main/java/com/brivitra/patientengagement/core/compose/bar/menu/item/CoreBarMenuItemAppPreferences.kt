package com.brivitra.patientengagement.core.compose.bar.menu.item

import android.content.Context
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.component.util.getMyChartRefComponentAPI

/**
 * A composable screen that represents the menu item for App Preferences.
 *
 * @param onDismiss action to perform on menu dismissal
 */
@Composable
internal fun appPreferencesMenuItem(onDismiss: () -> Unit) {
    // The context is read here during composition because the click lambda runs outside
    // composition, where LocalContext cannot be read.
    val context: Context = LocalContext.current
    // The menu is dismissed before the intent is built, so it closes even when no component API is
    // available.
    DropdownMenuItem(
        onClick = {
            onDismiss()
            val intent = getMyChartRefComponentAPI()?.getPreferencesIntent(context)
            intent?.let { context.startActivity(it) }
        },
        content = ComposableSingletonsCoreBarMenuItemAppPreferencesKt.content
    )
}

package com.brivitra.patientengagement.core.compose.bar.menu.item

import android.content.Context
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI

/**
 * A composable screen that represents the menu item for switching organizations
 *
 * @param onDismiss action to perform on menu dismissal
 */
@Composable
internal fun switchOrganizationsMenuItem(onDismiss: () -> Unit) {
    // The context is captured during composition so the click handler can use it later, outside
    // composition.
    val context: Context = LocalContext.current
    // The cache is cleared before dismissal. Without an application API, a click only closes the
    // menu.
    DropdownMenuItem(
        onClick = {
            getApplicationComponentAPI()?.clearCache(context)
            onDismiss()
        },
        content = ComposableSingletonsCoreBarMenuItemSwitchOrganizationsKt.content
    )
}

package com.brivitra.patientengagement.core.compose.bar.menu.item

import android.content.Context
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI

/**
 * A composable screen that represents the menu item for log out.
 *
 * @param onDismiss action to perform on menu dismissal
 */
@Composable
internal fun logOutMenuItem(onDismiss: () -> Unit) {
    // Only an explicit false hides the item. When getApplicationComponentAPI() returns null, the
    // comparison is not false, so the item still shows.
    if (getApplicationComponentAPI()?.isLogoutEnabled() == false) {
        return
    }
    val context: Context = LocalContext.current
    // Unlike the other items, navigation runs before onDismiss. When the application API is null,
    // a click only dismisses the menu.
    DropdownMenuItem(
        onClick = {
            getApplicationComponentAPI()?.navigateToPath(context, null, false, false)
            onDismiss()
        },
        content = ComposableSingletonsCoreBarMenuItemLogOutKt.content
    )
}

/**
 * Preview composable screen that represents the menu item for log out.
 */
@Composable
@Preview
private fun previewLogOutMenuItem() {
    logOutMenuItem(onDismiss = {})
}

package com.brivitra.patientengagement.core.compose.bar.menu.item

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brivitra.patientengagement.core.R

/**
 * Holds the content of the menu item for log out.
 */
internal object ComposableSingletonsCoreBarMenuItemLogOutKt {
    /**
     * Label content of the log out menu item
     */
    @JvmField
    val content: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.wp_core_bar_menu_log_out))
    }
}

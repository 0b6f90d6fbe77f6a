/*
 * Defines the default item list that coreBarMenu passes to barMenuWithItems, which hands in its
 * dismiss callback so each item can close the dropdown.
 */
package com.brivitra.patientengagement.core.compose.bar.menu

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.compose.bar.menu.item.appPreferencesMenuItem
import com.brivitra.patientengagement.core.compose.bar.menu.item.logOutMenuItem
import com.brivitra.patientengagement.core.compose.bar.menu.item.switchOrganizationsMenuItem

internal object `ComposableSingletons$CoreBarMenuKt` {
    /**
     * Items appear top to bottom in this order, and each one receives the same onDismiss.
     */
    val lambda1: @Composable ColumnScope.(onDismiss: () -> Unit) -> Unit = { onDismiss ->
        appPreferencesMenuItem(onDismiss = onDismiss)
        switchOrganizationsMenuItem(onDismiss = onDismiss)
        logOutMenuItem(onDismiss = onDismiss)
    }
}

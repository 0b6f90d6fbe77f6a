/*
 * Supplies four identical top bar action lambdas, each drawing a close button with an empty click
 * handler and then the coreBarMenu dropdown; none of them holds state.
 */
package com.brivitra.patientengagement.core.compose.bar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.compose.bar.menu.coreBarMenu
import com.brivitra.patientengagement.core.compose.button.icon.CoreCloseIconButton

/**
 * Shared top bar actions: a close button that does nothing, followed by the core bar menu.
 */
internal object `ComposableSingletons$CoreTopBarKt` {
    /**
     * Drawn in declaration order, so in the row the close button comes before the menu button that
     * coreBarMenu draws.
     */
    val lambda1: @Composable RowScope.() -> Unit = {
        CoreCloseIconButton(onClick = {})
        coreBarMenu()
    }

    val lambda2: @Composable RowScope.() -> Unit = {
        CoreCloseIconButton(onClick = {})
        coreBarMenu()
    }

    val lambda3: @Composable RowScope.() -> Unit = {
        CoreCloseIconButton(onClick = {})
        coreBarMenu()
    }

    val lambda4: @Composable RowScope.() -> Unit = {
        CoreCloseIconButton(onClick = {})
        coreBarMenu()
    }
}

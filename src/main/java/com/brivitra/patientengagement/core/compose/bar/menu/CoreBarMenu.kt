package com.brivitra.patientengagement.core.compose.bar.menu

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.brivitra.patientengagement.core.compose.button.icon.CoreMenuIconButton

/**
 * Core bar menu with the default items.
 *
 * @param modifier The modifier used on the menu.
 */
@Composable
fun coreBarMenu(
    modifier: Modifier = Modifier
) {
    // Passing the shared lambda means every coreBarMenu call uses the same default item list.
    barMenuWithItems(
        modifier = modifier,
        menuItems = `ComposableSingletons$CoreBarMenuKt`.lambda1
    )
}

/** Renders the core bar menu with caller-provided items. */
@Composable
fun barMenuWithItems(
    modifier: Modifier = Modifier,
    menuItems: @Composable ColumnScope.(onDismiss: () -> Unit) -> Unit
) {
    // Starts collapsed; remember keeps the open state across recompositions of this composable.
    val expanded = remember { mutableStateOf(false) }

    // Keyed on the state object, so the callback is rebuilt only if a new state is remembered.
    val dismissMenu = remember(expanded) { { setMenuExpanded(expanded, false) } }

    val requestOpeningMenu = remember(expanded) { { setMenuExpanded(expanded, true) } }

    CoreMenuIconButton(
        onClick = requestOpeningMenu,
        modifier = modifier
    )

    // The dropdown is shown only while expanded is true; an outside tap or back press calls
    // dismissMenu.
    DropdownMenu(
        expanded = getExpanded(expanded),
        onDismissRequest = dismissMenu
    ) {
        // Items get dismissMenu so that picking one can close the menu.
        menuItems(dismissMenu)
    }
}

/**
 * Get expanded.
 *
 * @param expandedState The mutable state object.
 * @return The expanded value.
 */
private fun getExpanded(expandedState: MutableState<Boolean>): Boolean = expandedState.value

/**
 * Set expanded.
 *
 * @param expandedState The mutable state object.
 * @param value The expanded value.
 */
private fun setExpanded(expandedState: MutableState<Boolean>, value: Boolean) { expandedState.value = value }

/**
 * Set menu expanded.
 *
 * @param expandedState The mutable state object.
 * @param value The expanded value.
 */
fun setMenuExpanded(expandedState: MutableState<Boolean>, value: Boolean) { setExpanded(expandedState, value) }

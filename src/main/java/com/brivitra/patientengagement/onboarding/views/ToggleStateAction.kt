package com.brivitra.patientengagement.onboarding.views

import androidx.compose.runtime.MutableState

/**
 * Toggles a boolean state.
 * @param state State to be updated.
 */
internal class ToggleStateAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Reads and writes the same state, so two quick calls restore the first value.
        state.value = negate(state.value)
    }
}

/*
 * Copies the current isDisabled state value onto the given CoreButton each time it is invoked, so
 * the button matches whatever the state holds at that call.
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.compose.runtime.MutableState
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

/**
 * Update lambda for the secondary button's disabled state.
 */
internal class SecondaryDisabledStateUpdater(private val isDisabled: MutableState<Boolean>) : (CoreButton) -> Unit {

    override fun invoke(button: CoreButton) {
        button.setDisabled(isDisabled.value)
    }
}

package com.brivitra.patientengagement.onboarding.views

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Creates a [Boolean] state starting at false.
 */
internal object FalseStateFactory : () -> MutableState<Boolean> {
    /**
     * Each call returns a new, independent state.
     */
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}

package com.brivitra.patientengagement.onboarding.views

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Creates a mutable state of [Double] starting at 0.0.
 */
internal object DoubleStateFactory : () -> MutableState<Double> {
    /**
     * Each call returns a new state, so no two callers share one offset.
     */
    override fun invoke(): MutableState<Double> = mutableStateOf(0.0)
}

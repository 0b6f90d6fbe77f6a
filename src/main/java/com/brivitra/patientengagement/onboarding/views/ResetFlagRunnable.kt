/*
 * Runnable that sets the shared Boolean state back to false. ErrorFlagLambda posts it with a delay
 * to clear its error flag.
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.compose.runtime.MutableState

internal class ResetFlagRunnable: Runnable {
  private val flag: MutableState<Boolean>

  constructor(flag: MutableState<Boolean>) {
    this.flag = flag
  }

  override fun run() {
    flag.value = false
  }
}

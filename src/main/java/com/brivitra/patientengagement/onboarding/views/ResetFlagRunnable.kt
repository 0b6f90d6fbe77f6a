package com.brivitra.patientengagement.onboarding.views

import androidx.compose.runtime.k1

/**
 * Clears the shared flag; posted by ErrorFlagLambda.
 */
internal class ResetFlagRunnable: Runnable {
  private val flag: k1<Boolean>

  constructor(flag: k1<Boolean>) {
    this.flag = flag
  }

  override fun run() {
    flag.value = false
  }
}

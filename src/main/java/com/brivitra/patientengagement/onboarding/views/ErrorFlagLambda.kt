/*
 * Error callback that, when showOnError is true, sets a shared Boolean state to true and posts
 * ResetFlagRunnable on the main looper to set it back to false 1375 ms later.
 */
package com.brivitra.patientengagement.onboarding.views

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableState

internal class ErrorFlagLambda: Function1<Throwable?, Unit> {
  private val showOnError: Boolean

  private val flag: MutableState<Boolean>

  constructor(showOnError: Boolean, flag: MutableState<Boolean>) {
    this.showOnError = showOnError
    this.flag = flag
  }

  /**
   * The Throwable is ignored. With showOnError false nothing happens, and each error posts its own
   * reset.
   */
  fun onError(e: Throwable?) {
    if (showOnError) {
      flag.value = true
      // Clears the flag again after a short delay on the main thread
      Handler(Looper.getMainLooper()).postDelayed(ResetFlagRunnable(flag), 1375L)
    }
  }

  override operator fun invoke(p1: Throwable?): Unit = onError(e=p1)
}

/*
 * Compose disposable-effect result that unregisters the loading-indicator broadcast receiver
 * through BroadcastManager with the stored context when the effect leaves composition or its keys
 * change.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.broadcast.OnboardingLoadingIndicatorBroadcastReceiver

class BroadcastOnDisposeEffect: DisposableEffectResult {
  private val context: Context

  private val receiver: Lazy<OnboardingLoadingIndicatorBroadcastReceiver>

  constructor(context: Context, receiver: Lazy<OnboardingLoadingIndicatorBroadcastReceiver>) {
    this.context = context
    this.receiver = receiver
  }

  /**
   * Reading receiver.value creates the receiver if the Lazy was never initialized, so
   * unregisterReceiver always gets an instance.
   */
  override fun dispose() {
    BroadcastManager.unregisterReceiver(context, receiver.value)
  }
}

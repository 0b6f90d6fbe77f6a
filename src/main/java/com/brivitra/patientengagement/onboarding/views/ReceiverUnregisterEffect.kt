/*
 * Compose disposable-effect result that unregisters the loading-indicator receiver through
 * BroadcastManager on dispose. It behaves the same as BroadcastOnDisposeEffect.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.broadcast.OnboardingLoadingIndicatorBroadcastReceiver

class ReceiverUnregisterEffect: DisposableEffectResult {
  private val context: Context

  private val receiver: Lazy<OnboardingLoadingIndicatorBroadcastReceiver>

  constructor(context: Context, receiver: Lazy<OnboardingLoadingIndicatorBroadcastReceiver>) {
    this.context = context
    this.receiver = receiver
  }

  /**
   * Reading receiver.value initializes the Lazy if it has not been initialized yet, so
   * unregisterReceiver always gets an instance.
   */
  override fun dispose() {
    BroadcastManager.unregisterReceiver(context, receiver.value)
  }
}

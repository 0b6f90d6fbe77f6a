package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import androidx.compose.runtime.h0
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import kotlin.h

/**
 * Dispose effect that unregisters the receiver when the composable leaves composition, so no
 * receiver is left registered.
 */
class BroadcastOnDisposeEffect: h0 {
  private val context: Context

  private val receiver: h

  constructor(context: Context, receiver: h) {
    this.context = context
    this.receiver = receiver
  }

  override fun a() {
    // Resolving the lazy value here creates the receiver if it was never accessed before it is
    // unregistered.
    BroadcastManager.unregisterReceiver(context, resolveLazyValue(receiver))
  }
}

package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import androidx.compose.runtime.h0
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import kotlin.h

/**
 * Dispose effect that releases the receiver registered through BroadcastManager when the
 * composable leaves the tree.
 */
class ReceiverUnregisterEffect: h0 {
  private val context: Context

  private val receiver: h

  constructor(context: Context, receiver: h) {
    this.context = context
    this.receiver = receiver
  }

  override fun a() {
    BroadcastManager.unregisterReceiver(context, unwrapLazyValue(receiver))
  }
}

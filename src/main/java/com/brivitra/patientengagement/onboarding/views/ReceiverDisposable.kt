/*
 * Unregisters the loading-indicator receiver when its disposable effect ends. It reads the same
 * Lazy that ReceiverRegisterEffect registered with, so the instance removed is the one registered.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.broadcast.OnboardingLoadingIndicatorBroadcastReceiver
import kotlin.Lazy

/**
 * A disposable for the receiver.
 */
class ReceiverDisposable(
    private val context: Context,
    private val receiver: Lazy<OnboardingLoadingIndicatorBroadcastReceiver>
) : DisposableEffectResult {

    override fun dispose() {
        BroadcastManager.unregisterReceiver(context, receiver.value)
    }
}

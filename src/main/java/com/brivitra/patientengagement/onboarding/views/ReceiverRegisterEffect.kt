/*
 * Registers the loading-indicator receiver with BroadcastManager when the disposable effect
 * starts, and returns a ReceiverDisposable that unregisters it when the effect is disposed,
 * pairing each registration with one removal.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import android.content.IntentFilter
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.broadcast.OnboardingLoadingIndicatorBroadcastReceiver
import kotlin.Lazy

/**
 * Factory for registering the broadcast receiver.
 */
internal class ReceiverRegisterEffect(
    private val context: Context,
    private val receiver: Lazy<OnboardingLoadingIndicatorBroadcastReceiver>,
    private val intentFilter: Lazy<IntentFilter>
) : (DisposableEffectScope) -> DisposableEffectResult {

    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // Reading .value resolves both Lazy objects; the receiver Lazy itself, not its value, goes
        // to ReceiverDisposable, which reads the same instance back.
        BroadcastManager.registerReceiver(context, receiver.value, intentFilter.value)
        return ReceiverDisposable(context, receiver)
    }
}

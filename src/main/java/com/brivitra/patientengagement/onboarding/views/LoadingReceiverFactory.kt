/*
 * Builds the onboarding loading-indicator broadcast receiver; each call creates a new receiver
 * that shares the same showLoadingIcon state object.
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.compose.runtime.MutableState
import com.brivitra.patientengagement.onboarding.broadcast.OnboardingLoadingIndicatorBroadcastReceiver

/**
 * Lambda for creating the loading receiver.
 */
internal class LoadingReceiverFactory(
    private val showLoadingIcon: MutableState<Boolean>
) : () -> OnboardingLoadingIndicatorBroadcastReceiver {

    override fun invoke(): OnboardingLoadingIndicatorBroadcastReceiver {
        return OnboardingLoadingIndicatorBroadcastReceiver(showLoadingIcon)
    }
}

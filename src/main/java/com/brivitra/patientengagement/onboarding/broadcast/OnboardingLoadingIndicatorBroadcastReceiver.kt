/*
 * Lets a broadcast drive a Compose loading indicator. Each received intent writes its boolean
 * extra into the MutableState given at construction, which recomposes whatever reads that state.
 */
package com.brivitra.patientengagement.onboarding.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.runtime.MutableState
import com.brivitra.patientengagement.core.utilities.broadcast.buildBroadcastFilter

/**
 * Broadcast receiver used to toggle the onboarding loading indicator visibility.
 */
class OnboardingLoadingIndicatorBroadcastReceiver(private val showLoadingIcon: MutableState<Boolean>): BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or a missing extra sets the state to false.
        showLoadingIcon.value = intent?.getBooleanExtra(
        EXTRA_LOADING_INDICATOR_STATE, false) == true
    }

    companion object {
        /**
         * Senders put the desired visibility as a boolean under this key.
         */
        const val EXTRA_LOADING_INDICATOR_STATE = "OnboardingLoadingIndicatorBroadcastReceiver#EXTRA_LOADING_INDICATOR_STATE"
        /**
         * Private, so receivers get this action only through createIntentFilter.
         */
        private const val ACTION_TOGGLE_ONBOARDING_LOADING_INDICATOR = "com.brivitra.patientengagement.onboarding.broadcast.OnboardingLoadingIndicatorBroadcastReceiver#ACTION_TOGGLE_ONBOARDING_LOADING_INDICATOR"

        fun createIntentFilter(): IntentFilter {
            return buildBroadcastFilter(ACTION_TOGGLE_ONBOARDING_LOADING_INDICATOR)
        }
    }
}

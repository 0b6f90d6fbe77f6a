/*
 * Supplies the intent filter for the onboarding loading-indicator receiver, built by that receiver
 * class's own companion createIntentFilter.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.IntentFilter
import com.brivitra.patientengagement.onboarding.broadcast.OnboardingLoadingIndicatorBroadcastReceiver

/**
 * Lambda for creating the loading intent filter.
 */
internal object LoadingIntentFilterProvider : () -> IntentFilter {

    override fun invoke(): IntentFilter {
        return OnboardingLoadingIndicatorBroadcastReceiver.Companion.createIntentFilter()
    }
}

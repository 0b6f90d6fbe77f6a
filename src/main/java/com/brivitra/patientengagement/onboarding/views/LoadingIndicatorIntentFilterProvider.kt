/*
 * Zero-argument supplier of the loading-indicator receiver's IntentFilter that calls
 * createIntentFilter on every invoke, just as LoadingIndicatorIntentFilterFactory does.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.IntentFilter
import com.brivitra.patientengagement.onboarding.broadcast.OnboardingLoadingIndicatorBroadcastReceiver

internal object LoadingIndicatorIntentFilterProvider : Function0<IntentFilter> {
  override operator fun invoke(): IntentFilter {
    return OnboardingLoadingIndicatorBroadcastReceiver.createIntentFilter()
  }
}

/*
 * Drives the onboarding loading indicator by broadcast rather than by direct reference: both
 * functions send LOADING_ACTION through BroadcastManager, so a receiver registered for that action
 * must be listening.
 */
package com.brivitra.patientengagement.onboarding.util

import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

object OnboardingLoadingIndicator {

    const val LOADING_ACTION = "com.brivitra.patientengagement.onboarding.broadcast.OnboardingLoadingIndicatorBroadcastReceiver#ACTION_TOGGLE_ONBOARDING_LOADING_INDICATOR"

    /**
     * Show the onboarding loading indicator
     */
    fun showLoadingIndicator(context: Context) {
        val intent = Intent(LOADING_ACTION)
        // Sends an explicit true state, whereas toggleLoadingIndicator sends the bare action with
        // no state extra.
        intent.putExtra("OnboardingLoadingIndicatorBroadcastReceiver#EXTRA_LOADING_INDICATOR_STATE", true)
        BroadcastManager.sendBroadcast(context, intent)
    }

    /**
     * To toggle the onboarding loading indicator
     */
    fun toggleLoadingIndicator(context: Context) = BroadcastManager.sendBroadcastAction(
        context, LOADING_ACTION
    )
}

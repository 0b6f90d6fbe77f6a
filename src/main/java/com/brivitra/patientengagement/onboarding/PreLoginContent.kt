/*
 * Wraps a PreLoginActivity as a composable callable that renders its PreLoginPager.
 */
package com.brivitra.patientengagement.onboarding

import androidx.compose.runtime.Composable

class PreLoginContent(private val activity: PreLoginActivity) {
    @Composable
    operator fun invoke() {
        activity.PreLoginPager()
    }

}

/*
 * Holds one shared composable lambda, run in a box-with-constraints scope, that draws nothing.
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable

object ComposableSingletons {

    val welcomeContent: @Composable BoxWithConstraintsScope.() -> Unit = {}

}

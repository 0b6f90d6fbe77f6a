package com.brivitra.patientengagement.onboarding.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.brivitra.patientengagement.onboarding.models.OnboardingDetails

/**
 * Lays out two stacked columns inside BoxWithConstraints: the step screen pushed down by half the
 * width, then a header limited to half the width.
 */
internal class BoxConstraintsContent {
  private val step: OnboardingDetails

  private val flag: MutableState<Boolean>

  constructor(step: OnboardingDetails, flag: MutableState<Boolean>) {
    this.step = step
    this.flag = flag
  }

  @Composable
  fun renderContent(
    `$this$BoxWithConstraints`: BoxWithConstraintsScope,
  ) {
      // Read at composition time, so a change in constraints recomposes this content with the new
      // width.
      val availableWidth = `$this$BoxWithConstraints`.maxWidth
      val space = 32.dp
      val alignment = Alignment.CenterHorizontally
      // First column: spacer offset from the vertical middle, then the step screen
      val modifier = Modifier
      Column(modifier, Arrangement.Top, alignment) {
        val halfWidth = availableWidth / 2
        // Example: a 400 dp width gives a spacer of 200 - 32 = 168 dp; if half the width is under 32
        // dp the height is negative.
        Spacer(modifier.height(halfWidth - space))
        OnboardingSecondHalf(step, false, flag.value, modifier.zIndex(1.0F))
      }
      // Second column: header limited to half of the available width
      Column(modifier, Arrangement.Top, alignment) {
        // The header height equals half the available width and it is drawn above the screen
        // (z-index 2.0 against 1.0).
        OnboardingHeaderView(step, false, modifier.zIndex(2.0F).height(availableWidth / 2))
      }
  }

  @Composable
  operator fun invoke(
    p1: BoxWithConstraintsScope,
  ): Unit = renderContent(`$this$BoxWithConstraints`=p1)
}

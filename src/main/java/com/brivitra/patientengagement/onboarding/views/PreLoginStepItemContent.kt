/*
 * Lazy-list item content that draws one OnboardingProgressDot for each pre-login step in items. A
 * dot is selected when its step's enum ordinal equals step.onboardingStep. invoke forwards the
 * item scope and index to renderItem.
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.onboarding.models.OnboardingDetails

class PreLoginStepItemContent {
  private val items: List<IOnboardingComponentAPI.PreLoginOnboardingSteps>

  private val step: OnboardingDetails

  constructor(items: List<IOnboardingComponentAPI.PreLoginOnboardingSteps>, step:
      OnboardingDetails) {
    this.items = items
    this.step = step
  }

  @Composable
  fun renderItem(
    `$this$items`: LazyItemScope,
    index: Int,
  ) {
      // Example: items [A, B, C] with onboardingStep 2 selects only C's dot. If no ordinal
      // matches, no dot is selected. An index outside items makes List.get throw.
      OnboardingProgressDot(isSelected=items.get(index).ordinal == step.onboardingStep)
  }

  @Composable
  operator fun invoke(
    p1: LazyItemScope,
    p2: Int,
  ): Unit = renderItem(`$this$items`=p1, index=p2)
}

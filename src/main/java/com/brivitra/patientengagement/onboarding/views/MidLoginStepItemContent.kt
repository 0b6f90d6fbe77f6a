package com.brivitra.patientengagement.onboarding.views

import androidx.compose.runtime.l
import androidx.compose.runtime.o
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.onboarding.models.OnboardingDetails

/**
 * Mid-login counterpart of PreLoginStepItemContent, with the same dot-selection rule applied to
 * MidLoginOnboardingSteps.
 */
class MidLoginStepItemContent: Function4<androidx.compose.foundation.lazy.b, Int, l, Int, Unit> {
  private val items: List<IOnboardingComponentAPI.MidLoginOnboardingSteps>

  private val step: OnboardingDetails

  constructor(items: List<IOnboardingComponentAPI.MidLoginOnboardingSteps>, step:
      OnboardingDetails) {
    this.items = items
    this.step = step
  }

  fun renderItem(
    `$this$items`: androidx.compose.foundation.lazy.b,
    index: Int,
    composer: l,
    `$changed`: Int,
  ) {
    var `$changed` = `$changed`
    if (`$changed` and 14 == 0) {
      `$changed` = `$changed` or (if (composer.P(`$this$items`)) 4 else 2)
    }
    if (`$changed` and 112 == 0) {
      `$changed` = `$changed` or (if (composer.h(index)) 32 else 16)
    }
    // Skips drawing only when both scope and index are reported unchanged and the composer permits
    // skipping.
    if (`$changed` and 731 == 146 && composer.r()) {
      composer.z()
    } else {
      if (o.G()) {
        o.S(
            -632812321, `$changed`, -1,
            "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)")
      }
      // The selected flag compares the enum ordinal with getOnboardingStep, so both must use the
      // same numbering.
      drawProgressDot(selected=items.get(index).ordinal == step.getOnboardingStep(),
          composer=composer, `$changed`=0)
      if (o.G()) {
        o.R()
      }
    }
  }

  override operator fun invoke(
    p1: androidx.compose.foundation.lazy.b,
    p2: Int,
    p3: l,
    p4: Int,
  ): Unit = renderItem(`$this$items`=p1, index=p2, composer=p3, `$changed`=p4)
}

package com.brivitra.patientengagement.onboarding.views

import androidx.compose.runtime.l
import androidx.compose.runtime.o
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.onboarding.models.OnboardingDetails

/**
 * Draws one progress dot per pre-login step; the dot is selected when the step's ordinal equals
 * the current onboarding step.
 */
class PreLoginStepItemContent: Function4<androidx.compose.foundation.lazy.b, Int, l, Int, Unit> {
  private val items: List<IOnboardingComponentAPI.PreLoginOnboardingSteps>

  private val step: OnboardingDetails

  constructor(items: List<IOnboardingComponentAPI.PreLoginOnboardingSteps>, step:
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
    // Low bits 0-3 describe the scope argument; when they are zero, compare the scope now and
    // record 4 (changed) or 2 (same).
    if (`$changed` and 14 == 0) {
      `$changed` = `$changed` or (if (composer.P(`$this$items`)) 4 else 2)
    }
    // Bits 4-6 describe the index argument in the same way, as 32 (changed) or 16 (same).
    if (`$changed` and 112 == 0) {
      `$changed` = `$changed` or (if (composer.h(index)) 32 else 16)
    }
    // 146 is 2 | 16 | 128, meaning every argument is unchanged, so drawing can be skipped if the
    // composer allows it.
    if (`$changed` and 731 == 146 && composer.r()) {
      composer.z()
    } else {
      if (o.G()) {
        o.S(
            -632812321, `$changed`, -1,
            "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)")
      }
      // Depends on items being in enum order; a reordered list highlights a different dot.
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

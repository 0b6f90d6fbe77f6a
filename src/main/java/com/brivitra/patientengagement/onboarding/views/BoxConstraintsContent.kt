package com.brivitra.patientengagement.onboarding.views

import androidx.compose.foundation.layout.c
import androidx.compose.foundation.layout.n
import androidx.compose.foundation.layout.p
import androidx.compose.foundation.layout.w0
import androidx.compose.foundation.layout.y0
import androidx.compose.runtime.e
import androidx.compose.runtime.i
import androidx.compose.runtime.j2
import androidx.compose.runtime.k1
import androidx.compose.runtime.l
import androidx.compose.runtime.n3
import androidx.compose.runtime.o
import androidx.compose.ui.g
import androidx.compose.ui.k
import androidx.compose.ui.layout.u
import androidx.compose.ui.unit.h
import com.brivitra.patientengagement.onboarding.models.OnboardingDetails

/**
 * Lays out two stacked columns inside BoxWithConstraints: the step screen pushed down by half the
 * width, then a header limited to half the width.
 */
internal class BoxConstraintsContent: Function3<androidx.compose.foundation.layout.l, l, Int, Unit> {
  private val step: OnboardingDetails

  private val flag: k1<Boolean>

  constructor(step: OnboardingDetails, flag: k1<Boolean>) {
    this.step = step
    this.flag = flag
  }

  fun renderContent(
    `$this$BoxWithConstraints`: androidx.compose.foundation.layout.l,
    composer: l,
    `$changed`: Int,
  ) {
    var `$changed` = `$changed`
    // Bits 0-3 describe the scope argument; 4 marks it as changed and 2 as the same.
    if (`$changed` and 14 == 0) {
      `$changed` = `$changed` or (if (composer.P(`$this$BoxWithConstraints`)) 4 else
          2)
    }
    // 91 masks the argument bits plus the force bit; 18 means the scope is unchanged, so
    // composition can be skipped.
    if (`$changed` and 91 == 18 && composer.r()) {
      composer.z()
    } else {
      if (o.G()) {
        o.S(-1300792016, `$changed`, -1,
            "com.brivitra.patientengagement.onboarding.views.OnboardingWorkflowStepView.<anonymous>.<anonymous> (OnboardingWorkflowStepView.kt:133)")
      }
      // Read at composition time, so a change in constraints recomposes this content with the new
      // width.
      val availableWidth = `$this$BoxWithConstraints`.d()
      val space = h.k(32f)
      val alignmentCompanion = androidx.compose.ui.b.a_4
      val alignment = alignmentCompanion.e()
      // First column: spacer offset from the vertical middle, then the step screen
      composer.e(-483455358)
      val modifier = g.a_4
      val arrangement = c.a_4
      // 48 marks the alignment argument as static for the measure-policy call.
      val columnMeasurePolicy = n.a(arrangement.e(), alignment, composer, 48)
      composer.e(-1323940314)
      val compositeKeyHash = i.a(composer, 0)
      val compositionLocalMap = composer.D()
      val node = androidx.compose.ui.node.g.e_3
      val factory = node.a()
      val materialize = u.b(modifier)
      // Throws unless the applier is of the expected type, because layout nodes can only be
      // inserted into a matching tree.
      if (!(composer.t() is e)) {
        i.c()
      }
      composer.q()
      // While inserting, the node is created through the factory; on recomposition the existing
      // node is reused.
      if (composer.l()) {
        composer.w(factory)
      } else {
        composer.F()
      }
      val updater = n3.a(composer)
      n3.c(updater, columnMeasurePolicy, node.c())
      n3.c(updater, compositionLocalMap, node.e())
      val setCompositeKeyHash = node.b()
      // Writes the key hash only for a new node or when it has changed, so saved state stays
      // attached to the right node.
      if (updater.l() || updater.f() != compositeKeyHash) {
        updater.H(compositeKeyHash)
        updater.y(compositeKeyHash, setCompositeKeyHash)
      }
      materialize(j2.a(j2.b(composer)), composer, 0)
      composer.e(2058660585)
      val columnScope = p.a
      val halfWidth = availableWidth / 2
      // Example: a 400 dp width gives a spacer of 200 - 32 = 168 dp; if half the width is under 32
      // dp the height is negative.
      y0.a(w0.i(modifier, h.k(h.k(halfWidth) - space)), composer, 0)
      PrimaryFlowSecondScreen(step=step, showHtmlOnboardingStep=false,
          hideAfterDelay=flag.value,
          modifier=k.a(modifier, 1.0F),
          composer=composer, `$changed`=3128)
      // The group ends must mirror the starts above exactly, or the composer's slot table becomes
      // corrupt.
      composer.M()
      composer.N()
      composer.M()
      composer.M()
      // Second column: header limited to half of the available width
      val secondAlignment = alignmentCompanion.e()
      composer.e(-483455358)
      val secondMeasurePolicy = n.a(arrangement.e(), secondAlignment, composer, 48)
      composer.e(-1323940314)
      val secondKeyHash = i.a(composer, 0)
      val secondLocalMap = composer.D()
      val secondFactory = node.a()
      val secondMaterialize = u.b(modifier)
      if (!(composer.t() is e)) {
        i.c()
      }
      composer.q()
      if (composer.l()) {
        composer.w(secondFactory)
      } else {
        composer.F()
      }
      val secondUpdater = n3.a(composer)
      n3.c(secondUpdater, secondMeasurePolicy, node.c())
      n3.c(secondUpdater, secondLocalMap, node.e())
      val secondSetKeyHash = node.b()
      if (secondUpdater.l() || secondUpdater.f() != secondKeyHash) {
        secondUpdater.H(secondKeyHash)
        secondUpdater.y(secondKeyHash, secondSetKeyHash)
      }
      secondMaterialize(j2.a(j2.b(composer)), composer, 0)
      composer.e(2058660585)
      // The header width equals half the available width and its weight is 2.0, compared with 1.0
      // for the screen above.
      OnboardingHeader(step=step, isLandscapeForce=false,
          modifier=w0.i(k.a(modifier, 2.0F), h.k(halfWidth)),
          composer=composer, `$changed`=56)
      composer.M()
      composer.N()
      composer.M()
      composer.M()
      if (o.G()) {
        o.R()
      }
    }
  }

  override operator fun invoke(
    p1: androidx.compose.foundation.layout.l,
    p2: l,
    p3: Int,
  ): Unit = renderContent(`$this$BoxWithConstraints`=p1, composer=p2, `$changed`=p3)
}

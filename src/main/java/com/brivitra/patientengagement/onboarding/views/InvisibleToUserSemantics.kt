package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.t
import androidx.compose.ui.semantics.v

/**
 * Semantics block that applies t.t to the receiver; HiddenSemanticsBlock does the same.
 */
internal object InvisibleToUserSemantics : Function1<v, Unit> {
  override operator fun invoke(semantics: v) {
    t.t(semantics)
  }
}

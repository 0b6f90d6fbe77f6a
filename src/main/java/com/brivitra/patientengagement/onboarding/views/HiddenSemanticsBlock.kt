package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.t
import androidx.compose.ui.semantics.v

/**
 * Same semantics block as InvisibleToUserSemantics, applying t.t to the receiver.
 */
internal object HiddenSemanticsBlock : Function1<v, Unit> {
  override operator fun invoke(semantics: v) {
    t.t(semantics)
  }
}

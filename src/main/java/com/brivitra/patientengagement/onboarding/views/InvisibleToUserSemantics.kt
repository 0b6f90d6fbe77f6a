package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Semantics block that marks the receiver as a heading; HiddenSemanticsBlock does the same.
 */
internal object InvisibleToUserSemantics : Function1<SemanticsPropertyReceiver, Unit> {
  override operator fun invoke(semantics: SemanticsPropertyReceiver) {
    semantics.heading()
  }
}

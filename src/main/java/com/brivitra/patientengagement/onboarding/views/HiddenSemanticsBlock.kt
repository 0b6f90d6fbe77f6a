package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Same semantics block as InvisibleToUserSemantics, marking the receiver as a heading.
 */
internal object HiddenSemanticsBlock : Function1<SemanticsPropertyReceiver, Unit> {
  override operator fun invoke(semantics: SemanticsPropertyReceiver) {
    semantics.heading()
  }
}

package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.v

/**
 * Semantics block that sets no properties, so the node keeps default semantics.
 */
internal object EmptySemanticsBlock : Function1<v, Unit> {
  override operator fun invoke(semantics: v) {}
}

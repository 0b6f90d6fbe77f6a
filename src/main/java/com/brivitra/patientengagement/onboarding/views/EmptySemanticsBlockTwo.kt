/*
 * Semantics block that sets no properties, for APIs that require a semantics lambda.
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal object EmptySemanticsBlockTwo : Function1<SemanticsPropertyReceiver, Unit> {
  override operator fun invoke(semantics: SemanticsPropertyReceiver) {}
}

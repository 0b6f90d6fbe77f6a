/*
 * No-op zero-argument callback, for places that require a Unit lambda.
 */
package com.brivitra.patientengagement.onboarding.views

internal object EmptyUnitLambda : Function0<Unit> {
  override operator fun invoke() {}
}

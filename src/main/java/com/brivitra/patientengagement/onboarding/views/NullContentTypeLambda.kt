/*
 * Content-type selector that returns null for every item and ignores the item.
 */
package com.brivitra.patientengagement.onboarding.views

object NullContentTypeLambda : Function1<Any?, Any?> {
  override operator fun invoke(item_: Any?): Any? {
    return null
  }
}

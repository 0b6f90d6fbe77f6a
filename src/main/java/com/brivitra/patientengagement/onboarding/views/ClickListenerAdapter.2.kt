package com.brivitra.patientengagement.onboarding.views

import android.view.View

/**
 * Wraps a Kotlin lambda so it can be passed where a View.OnClickListener is required; the clicked
 * view is ignored.
 */
internal class ClickListenerAdapter: View.OnClickListener {
  private val action: Function0<Unit>

  constructor(action: Function0<Unit>) {
    this.action = action
  }

  override fun onClick(view: View?) {
    action.invoke()
  }
}

/*
 * Implements ViewBinding for a layout whose root is an OnboardingView, which getRoot returns from
 * the stored field.
 */
package com.brivitra.patientengagement.core.databinding;

import androidx.viewbinding.ViewBinding;

import com.brivitra.patientengagement.core.onboarding.OnboardingView;

public final class WpCoreOnboardingActivityBinding implements ViewBinding {
  private OnboardingView rootView;

  @Override
  public OnboardingView getRoot() {
    return rootView;
  }
}

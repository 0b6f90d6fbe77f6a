/*
 * Implements ViewBinding with a plain View root, which getRoot returns from the stored field.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class WpCoreOnboardingPageBinding implements ViewBinding {
  private View rootView;

  @Override
  public View getRoot() {
    return rootView;
  }
}

/*
 * Implements ViewBinding for a layout with a ScrollView root, which getRoot returns from its
 * field.
 */
package com.brivitra.patientengagement.core.databinding;

import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;

public final class WpCoreOnboardingTextContentBinding implements ViewBinding {
  private ScrollView rootView;

  @Override
  public ScrollView getRoot() {
    return rootView;
  }
}

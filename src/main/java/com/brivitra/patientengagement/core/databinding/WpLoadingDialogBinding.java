/*
 * Implements ViewBinding for a layout with a LinearLayout root, which getRoot returns from the
 * field.
 */
package com.brivitra.patientengagement.core.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class WpLoadingDialogBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}

/*
 * Implements ViewBinding for a layout whose root is a ConstraintLayout, which getRoot returns from
 * its stored field.
 */
package com.brivitra.patientengagement.core.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class WpMychartWebviewFragmentBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}

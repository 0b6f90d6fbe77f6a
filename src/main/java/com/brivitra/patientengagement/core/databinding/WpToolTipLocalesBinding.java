/*
 * Implements ViewBinding with a FrameLayout root, returned by getRoot directly from its only
 * field.
 */
package com.brivitra.patientengagement.core.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class WpToolTipLocalesBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}

/*
 * Implements ViewBinding with a RelativeLayout root, which getRoot returns straight from the
 * stored field.
 */
package com.brivitra.patientengagement.core.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class WpTutorialFragmentBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}

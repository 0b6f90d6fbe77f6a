/*
 * Implements ViewBinding over a LinearLayout root, which getRoot returns directly from the stored
 * field.
 */
package com.brivitra.patientengagement.core.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class WpCoreButtonSetBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}

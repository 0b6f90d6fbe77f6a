/*
 * Implements ViewBinding for a layout whose root is a CardView, which getRoot returns from its
 * field.
 */
package com.brivitra.patientengagement.core.databinding;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class WpVideoCardViewBinding implements ViewBinding {
  private CardView rootView;

  @Override
  public CardView getRoot() {
    return rootView;
  }
}

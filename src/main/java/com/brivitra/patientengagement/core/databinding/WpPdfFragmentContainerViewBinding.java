/*
 * Binds the wp_pdf_fragment_container_view layout, whose root is itself a FragmentContainerView,
 * so no child views are looked up. inflate builds the hierarchy and can attach it, then bind casts
 * the root and exposes it both as the root and as container.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.brivitra.patientengagement.core.R;

public final class WpPdfFragmentContainerViewBinding implements ViewBinding {
  private final FragmentContainerView rootView;

  /**
   * Same object as rootView, because bind takes it from the root and not from a child lookup.
   */
  public final FragmentContainerView container;

  private WpPdfFragmentContainerViewBinding(FragmentContainerView rootView,
      FragmentContainerView container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  public FragmentContainerView getRoot() {
    return rootView;
  }

  public static WpPdfFragmentContainerViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.wp_pdf_fragment_container_view, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WpPdfFragmentContainerViewBinding bind(View rootView) {
    // A null root fails here with a message naming rootView; a non-null root of another type fails
    // the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FragmentContainerView container = (FragmentContainerView) rootView;

    return new WpPdfFragmentContainerViewBinding((FragmentContainerView) rootView, container);
  }
}

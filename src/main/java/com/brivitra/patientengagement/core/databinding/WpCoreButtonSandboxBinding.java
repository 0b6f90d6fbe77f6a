/*
 * Binds the views of the wp_core_button_sandbox layout into one immutable holder. inflate builds
 * the hierarchy and can attach it to a parent. bind then looks up fifteen child views by id and
 * passes them, with the root, to the private constructor. The root must be a RelativeLayout, and
 * it is stored twice, as rootView and as rootLayout. If any required child is absent, bind throws
 * a NullPointerException naming that id, so no partly filled binding is ever returned.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

public final class WpCoreButtonSandboxBinding implements ViewBinding {
  /**
   * The inflated root that getRoot returns; it is the same object that rootLayout holds.
   */
  private final RelativeLayout rootView;

  public final CoreButton actionStripButton;

  public final LinearLayout btnContainer;

  public final SwitchCompat disabledSwitch;

  public final CoreButton floatingButton;

  public final SwitchCompat iconSwitch;

  public final CoreButton linkButton;

  public final SwitchCompat loadingSwitch;

  public final CoreButton matchButtonOne;

  public final CoreButton matchButtonTwo;

  public final SwitchCompat orientationSwitch;

  /**
   * Not found by id: bind fills it by casting the root view itself, so it always equals rootView.
   */
  public final RelativeLayout rootLayout;

  public final ScrollView scrollView;

  public final CoreButton shortcutButton;

  public final CoreButton standardButton;

  public final CoreButton wrapButtonOne;

  public final CoreButton wrapButtonTwo;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so none of the child
   * arguments is null.
   */
  private WpCoreButtonSandboxBinding(RelativeLayout rootView, CoreButton actionStripButton,
      LinearLayout btnContainer, SwitchCompat disabledSwitch, CoreButton floatingButton,
      SwitchCompat iconSwitch, CoreButton linkButton, SwitchCompat loadingSwitch,
      CoreButton matchButtonOne, CoreButton matchButtonTwo, SwitchCompat orientationSwitch,
      RelativeLayout rootLayout, ScrollView scrollView, CoreButton shortcutButton,
      CoreButton standardButton, CoreButton wrapButtonOne, CoreButton wrapButtonTwo) {
    this.rootView = rootView;
    this.actionStripButton = actionStripButton;
    this.btnContainer = btnContainer;
    this.disabledSwitch = disabledSwitch;
    this.floatingButton = floatingButton;
    this.iconSwitch = iconSwitch;
    this.linkButton = linkButton;
    this.loadingSwitch = loadingSwitch;
    this.matchButtonOne = matchButtonOne;
    this.matchButtonTwo = matchButtonTwo;
    this.orientationSwitch = orientationSwitch;
    this.rootLayout = rootLayout;
    this.scrollView = scrollView;
    this.shortcutButton = shortcutButton;
    this.standardButton = standardButton;
    this.wrapButtonOne = wrapButtonOne;
    this.wrapButtonTwo = wrapButtonTwo;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToParent false so the parent only supplies layout parameters, then adds
   * the root itself when asked; parent must be non-null in that case or addView throws.
   */
  public static WpCoreButtonSandboxBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.wp_core_button_sandbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing child throws while the root is already in the
    // parent.
    return bind(root);
  }

  /**
   * Works on any root that contains these ids, not only one from inflate; the root must be a
   * RelativeLayout or the cast below throws ClassCastException.
   */
  public static WpCoreButtonSandboxBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its id, which is reported by resource name below.
    int id;
    missingId: {
      id = R.id.action_strip_button;
      CoreButton actionStripButton = ViewBindings.findChildViewById(rootView, id);
      if (actionStripButton == null) {
        break missingId;
      }

      id = R.id.btn_container;
      LinearLayout btnContainer = ViewBindings.findChildViewById(rootView, id);
      if (btnContainer == null) {
        break missingId;
      }

      id = R.id.disabled_switch;
      SwitchCompat disabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (disabledSwitch == null) {
        break missingId;
      }

      id = R.id.floating_button;
      CoreButton floatingButton = ViewBindings.findChildViewById(rootView, id);
      if (floatingButton == null) {
        break missingId;
      }

      id = R.id.icon_switch;
      SwitchCompat iconSwitch = ViewBindings.findChildViewById(rootView, id);
      if (iconSwitch == null) {
        break missingId;
      }

      id = R.id.link_button;
      CoreButton linkButton = ViewBindings.findChildViewById(rootView, id);
      if (linkButton == null) {
        break missingId;
      }

      id = R.id.loading_switch;
      SwitchCompat loadingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (loadingSwitch == null) {
        break missingId;
      }

      id = R.id.match_button_one;
      CoreButton matchButtonOne = ViewBindings.findChildViewById(rootView, id);
      if (matchButtonOne == null) {
        break missingId;
      }

      id = R.id.match_button_two;
      CoreButton matchButtonTwo = ViewBindings.findChildViewById(rootView, id);
      if (matchButtonTwo == null) {
        break missingId;
      }

      id = R.id.orientation_switch;
      SwitchCompat orientationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (orientationSwitch == null) {
        break missingId;
      }

      // The cast comes after the first ten lookups, so a root of the wrong type that also lacks an
      // earlier child reports the missing id rather than ClassCastException.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.shortcut_button;
      CoreButton shortcutButton = ViewBindings.findChildViewById(rootView, id);
      if (shortcutButton == null) {
        break missingId;
      }

      id = R.id.standard_button;
      CoreButton standardButton = ViewBindings.findChildViewById(rootView, id);
      if (standardButton == null) {
        break missingId;
      }

      id = R.id.wrap_button_one;
      CoreButton wrapButtonOne = ViewBindings.findChildViewById(rootView, id);
      if (wrapButtonOne == null) {
        break missingId;
      }

      id = R.id.wrap_button_two;
      CoreButton wrapButtonTwo = ViewBindings.findChildViewById(rootView, id);
      if (wrapButtonTwo == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups found a view; rootView is passed both as the root
      // and as rootLayout.
      return new WpCoreButtonSandboxBinding((RelativeLayout) rootView, actionStripButton,
          btnContainer, disabledSwitch, floatingButton, iconSwitch, linkButton, loadingSwitch,
          matchButtonOne, matchButtonTwo, orientationSwitch, rootLayout, scrollView, shortcutButton,
          standardButton, wrapButtonOne, wrapButtonTwo);
    }
    // Turns the numeric id of the first missing view into its resource name; for example, if the
    // first four children exist but floating_button does not, the message names the
    // floating_button id in package:id/floating_button form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

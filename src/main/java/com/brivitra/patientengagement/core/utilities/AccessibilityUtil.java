package com.brivitra.patientengagement.core.utilities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabWidget;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import java.util.Optional;

/**
 * Static utility class for working with accessibility.
 */
public final class AccessibilityUtil {
    /**
     * Enumeration of common roles of UI elements.
     */
    public enum Role {
        /**
         * NONE and VIEW_GROUP carry a null class name, so a view given either role reports a null
         * class to accessibility services.
         */
        NONE(null),
        BUTTON(Button.class.getName()),
        CHECKBOX(CompoundButton.class.getName()),
        DROP_DOWN_LIST(Spinner.class.getName()),
        EDIT_TEXT(EditText.class.getName()),
        GRID(GridView.class.getName()),
        IMAGE(ImageView.class.getName()),
        /**
         * Shares ImageView with IMAGE, so services cannot tell the two roles apart.
         */
        IMAGE_BUTTON(ImageView.class.getName()),
        LIST(AbsListView.class.getName()),
        RADIO_BUTTON(RadioButton.class.getName()),
        SEEK_CONTROL(SeekBar.class.getName()),
        SWITCH(Switch.class.getName()),
        TAB_BAR(TabWidget.class.getName()),
        TOGGLE_BUTTON(ToggleButton.class.getName()),
        VIEW_GROUP(null),
        WEB_VIEW(WebView.class.getName()),
        PAGER(ViewPager.class.getName()),
        CHECKED_TEXT_VIEW(CheckedTextView.class.getName()),
        PROGRESS_BAR(ProgressBar.class.getName()),
        ACTION_BAR_TAB(ActionBar.Tab.class.getName()),
        DRAWER_LAYOUT(DrawerLayout.class.getName()),
        SLIDING_DRAWER(SlidingDrawer.class.getName()),
        /**
         * Framework-internal class given by name, because it cannot be referenced from app code.
         */
        ICON_MENU("com.android.internal.view.menu.IconMenuView"),
        TOAST(Toast.class.getName()),
        ALERT_DIALOG(AlertDialog.class.getName()),
        DATE_PICKER_DIALOG(DatePickerDialog.class.getName()),
        TIME_PICKER_DIALOG(TimePickerDialog.class.getName()),
        DATE_PICKER(DatePicker.class.getName()),
        TIME_PICKER(TimePicker.class.getName()),
        NUMBER_PICKER(NumberPicker.class.getName()),
        SCROLL_VIEW(ScrollView.class.getName()),
        HORIZONTAL_SCROLL_VIEW(HorizontalScrollView.class.getName()),
        KEYBOARD_KEY(Keyboard.Key.class.getName()),
        /**
         * A plain marker name that matches no real class.
         */
        TALKBACK_EDIT_TEXT_OVERLAY("TalkbackEditTextOverlay");

        private final String className;

        Role(String className) {
            this.className = className;
        }

        public String getClassName() {
            return className;
        }
    }

    private AccessibilityUtil() {
    }

    /**
     * Posts an announcement to utter the text contained within a string resource.
     *
     * @param context The Context associated with the application.
     * @param resId   The resource ID of the string resource to utter.
     */
    public static void announceResource(Context context, int resId) {
        // Throws if the context is null, unlike announce, which tolerates a null context.
        String message = context.getString(resId);
        announce(context, message);
    }

    /**
     * Posts an announcement to utter the text contained in a string.
     *
     * @param context The Context associated with the application.
     * @param message The string to utter.
     */
    public static void announce(Context context, String message) {
        // Nothing is sent unless touch exploration is on, so other accessibility services that are
        // running will never hear these announcements.
        if (!isScreenReaderActive(context) || null == message) {
            return;
        }

        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.getText().add(message);
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        am.sendAccessibilityEvent(event);
    }

    /**
     * Determines if TalkBack is active.
     *
     * @param context A Context instance.
     * @return true if TalkBack is active, false otherwise
     */
    public static boolean isScreenReaderActive(Context context) {
        // Only touch exploration counts as a screen reader here. Other accessibility services
        // being enabled still gives false.
        return Optional.ofNullable(context)
                // Get the AccessibilityManager
                .map(AccessibilityUtil::getAccessibilityManager)
                // See if touch exploration (TalkBack) is enabled
                .map(AccessibilityManager::isTouchExplorationEnabled)
                // A null context gives false.
                .orElse(false);
    }

    /**
     * Determines if any accessibility service is turned on.
     *
     * @param context A Context instance.
     * @return true if accessibility is enabled, false otherwise or for a null context
     */
    public static boolean isAccessibilityEnabled(Context context) {
        return Optional.ofNullable(context)
                .map(AccessibilityUtil::getAccessibilityManager)
                .map(AccessibilityManager::isEnabled)
                .orElse(false);
    }

    /**
     * Same as {@link #announceResource(Context, int)}.
     */
    public static void announceForAccessibility(Context context, int resId) {
        announceResource(context, resId);
    }

    private static AccessibilityManager getAccessibilityManager(Context context) {
        // Get the AccessibilityManager through the strongly typed getSystemService overload
        return context.getSystemService(AccessibilityManager.class);
    }

    /**
     * Forces focus on a view for accessibility purposes.
     *
     * @param view The View instance to focus.
     */
    static public void focusForAccessibility(View view) {
        if (null == view) {
            return;
        }

        // Makes the view focusable before sending the events, so that the accessibility focus has
        // somewhere to land.
        view.setFocusable(true);
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }

    /**
     * Sets the accessibility role of a View instance.
     *
     * @param view The View instance whose role is to be set.
     * @param role The role for the view.
     */
    static public void setAccessibilityRole(View view, Role role) {
        // Replaces any delegate already set on the view. A null role throws on this line.
        final String className = role.getClassName();

        // Register an accessibility delegate
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            /*
             * Fires when initializing the accessibility node info for this view so
             * we can override the View class to use accessibility constant.
             */
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The super call fills in the rest of the node first; only the class name that
                // services use to describe the role is overridden.
                info.setClassName(className);
            }
        });
    }
}

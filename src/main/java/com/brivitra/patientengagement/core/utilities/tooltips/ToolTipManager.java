package com.brivitra.patientengagement.core.utilities.tooltips;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;

import java.util.HashMap;

/**
 * Manages the display of tool tips throughout the app.
 * To add a new tool tip simply
 *  - add it to the toolTips and enabled arrays
 *  - add a name for it to the arrays returned from getToolTipNames
 *
 *  To show the tool tip within another view call ToolTipManager.updateToolTips(Activity) whenever the activity is created
 *
 */
public class ToolTipManager {

    /**
     * Base class for tool tips - simple view to represent a tool tip that can be added to any activity
     */
    public interface ToolTip {
        /**
         * Get the View for the tool tip - must allow for Tool tip deconstruction and re-creation
         * @param context The context of the activity the view will exist within
         * @return The views for the tool tip
         */
        ToolTipView getView(Context context);
    }

    /**
     * View for a specific tool tip
     */
    public static abstract class ToolTipView extends FrameLayout implements LifecycleObserver {

        /**
         * Called once the view has been added to an activity - use for setting up ui etc.
         *  - note onCreateView is not viable as the view is deconstructed and recreated repeatedly.
         */
        abstract void setupViews();

        /**
         * Called when the application is resumed
         *  - safe to move views and query shared resources
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void startCamera() {
            // Reapplies the stored drag position on every resume, so each activity shows the tool
            // tip where it was last dropped.
            restorePosition();
        }

        /**
         * Called when the application is destroyed
         *  - Allows for clean up of objects before the app is detached for deconstruction
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {}

        /**
         * Used for cataloging the position of the ToolTip across views - this is used while dragging
         */
        float dragOffsetX;
        float dragOffsetY;

        /**
         * Constructor. Hooks up the view and lifecycle events for managing position
         * @param context The context of the activity the tool tip will exist within
         */
        public ToolTipView(Context context) {
            super(context);
            // Lifecycle callbacks only fire when the context is a LifecycleOwner; otherwise
            // onDestroy and the resume repositioning never run automatically.
            if (context instanceof LifecycleOwner){
                ((LifecycleOwner)context).getLifecycle().addObserver(this);
            }
        }

        /**
         * Move the view to the specified position
         * @param x Position on x axis
         * @param y Position on y axis
         */
        private void moveTo(float x, float y) {
            // A zero-duration animation moves the view at once while going through the same x/y
            // property path as an animated move.
            animate().x(x).y(y).setDuration(0).start();
        }

        /**
         * restores the position of the tool tip based on drag operations - stored in memory, should this be persisted?
         */
        private void restorePosition() {
            ToolTipManager instance = ToolTipManager.getInstance();
            HashMap positions = ToolTipManager.getPositions(instance);

            // Positions are keyed by the view's class, so all instances of one tool tip type share
            // a single stored position.
            Point storedPosition = (Point)positions.get(getClass());
            if (storedPosition != null) {
                moveTo(storedPosition.x, storedPosition.y);
            }
        }

        /**
         * Event handler to manage dragging the tool tip around an activity
         * @param e The motion event - drag position etc.
         * @return Whether the event has been handled
         */
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Records the gap between the view's origin and the finger in screen
                    // coordinates. For example, a view at x=100 touched at rawX=130 gives an
                    // offset of -30.
                    dragOffsetX = getX() - e.getRawX();
                    dragOffsetY = getY() - e.getRawY();
                    return true;

                case MotionEvent.ACTION_MOVE:
                    // Adding the offset back keeps the point under the finger fixed. With the
                    // example offset of -30, a finger at rawX=200 places the view at x=170.
                    float newX = e.getRawX() + dragOffsetX;
                    float newY = e.getRawY() + dragOffsetY;

                    moveTo(newX, newY);

                    ToolTipManager instance = ToolTipManager.getInstance();
                    HashMap positions = ToolTipManager.getPositions(instance);

                    // Remove in case it exists
                    positions.remove(getClass());

                    // Store the position of the tool tip
                    positions.put(getClass(), new Point((int)newX, (int)newY));

                    return true;
            }

            // Touches other than down and move are not consumed.
            return false;
        }

        /**
         * Updates the layout for the tool tip
         * @param layoutId the id of the layout to use
         */
        protected void setLayout(int layoutId){
            LayoutInflater layoutInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View currentView = layoutInflater.inflate(layoutId, null, false);

            // The inflated layout is added without a parent during inflation, so this call
            // supplies WRAP_CONTENT params explicitly.
            addView(currentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Restores the position as soon as the layout exists, before any resume event arrives.
            restorePosition();
        }
    }

    // Singleton instance
    private static ToolTipManager instance = new ToolTipManager();

    // Mapping of tool tips against their enabled status
    private ToolTip[] toolTips = { new WebSessionManagerToolTip(), new LocaleToolTip() };
    /**
     * Indexes must line up with toolTips and with getToolTipNames; the selector dialog uses the
     * same index for all three arrays.
     */
    private boolean[] enabled = { false, false };

    /**
     * Maps a view class to its last Point; it is held only in memory and is lost when the process
     * ends.
     */
    private HashMap positions = new HashMap();

    /**
     * Private constructor. to enforce singleton pattern. Add new tool tips to toolTips and enabled
     */
    private ToolTipManager(){
    }

    /**
     * Get the singleton instance
     * @return an instance of the tool tip manager
     */
    static ToolTipManager getInstance() {
        return instance;
    }

    /**
     * Attach a tool tip to the given activity - this will show the tool tip
     * @param currentActivity the context of the activity to show the tool tip within
     * @param view the tool tip view
     */
    private static void attachView(Activity currentActivity, ToolTipView view) {
        // Attaches to the nearest FrameLayout above the content view, not to the content view
        // itself.
        ViewGroup decorView = findFrameLayout(currentActivity.findViewById(android.R.id.content));
        // Skips the work when the view is already in this activity's frame, so setupViews runs
        // only on a real attach.
        if (decorView != null && decorView != view.getParent()) {
            // Remove from old parent if exists
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            // Attach to new layout
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            decorView.addView(view, layoutParams);
            // An elevation of 24 together with bringToFront keeps the tool tip drawn above the
            // activity's own views.
            view.setElevation(24);
            view.bringToFront();

            // Runs on every re-attach, which looks up the child views again and starts another
            // handler loop.
            view.setupViews();
        }
    }

    /**
     * updates the tool tips to be shown for the given activity
     * Call when the activity is created
     * @param currentActivity the context of the current activity
     */
    public static void updateToolTips(Activity currentActivity) {
        IApplicationComponentAPI componentAPI = (IApplicationComponentAPI)ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // When the API is null this check does not return; the loop below still runs.
        if (componentAPI != null && !componentAPI.isInitialized()) {
            return;
        }

        for (int iter = 0; iter < instance.toolTips.length; iter++) {
            if (instance.enabled[iter]) {
                // getView builds the view with the first activity's context; later activities
                // reuse that view until that activity is destroyed.
                ToolTipManager.ToolTipView view = instance.toolTips[iter].getView(currentActivity);
                if (view != null) {
                    ToolTipManager.attachView(currentActivity, view);
                }
            } else {
                // Even disabled tool tips have their view created here, so that any earlier
                // attachment can be removed.
                View view = instance.toolTips[iter].getView(currentActivity);
                if (view.getParent() != null) {
                    ((ViewGroup)view.getParent()).removeView(view);
                }
            }
        }
    }

    /**
     * Walks up the parents recursively and returns null when it reaches a non-View parent or the
     * root.
     */
    private static FrameLayout findFrameLayout(View target) {
        if (target == null || target.getParent() == null || !(target.getParent() instanceof View)) {
            return null;
        }
        View parentView = (View) target.getParent();
        if (parentView instanceof FrameLayout) {
            return (FrameLayout) parentView;
        } else {
            return findFrameLayout(parentView);
        }
    }

    /**
     * Gets the position storage mechanism for that can be maintained in-app out side of persistent disks
     * @return the hash map for storing the app session locations of individual tool tips
     */
    static HashMap getPositions(ToolTipManager instance){
        return instance.positions;
    }

    /**
     * Gets the array of booleans recording the enabled status of tool tips
     * @return boolean array of tool tip enabled status
     */
    public static boolean[] getEnabled() { return instance.enabled; }

    /**
     * Sets the enabled status for a specific tool tip
     * @param toolTipIndex index of the tool tip in the toolTips array
     * @param enabled enabled status to set
     */
    public static void setEnabled(int toolTipIndex, boolean enabled) { instance.enabled[toolTipIndex] = enabled; }

    /**
     * Returns the array of tool tip names
     * Note: this MUST be kept in the same order as the toolTips array
     * @return char sequence array of tool tips
     */
    public static CharSequence[] getToolTipNames() {
        // The order must match toolTips, because dialog item indexes go straight into setEnabled.
        return new CharSequence[] {
                "Web Session Manager",
                "Locales",
        };
    }

}

package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.PageStateListener;
import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * A specialized ListView that enables drag-and-drop reordering of list items
 *
 */
public class ReorderableOrganizationListView extends ListView {
    private PageStateListener dragListener;

    private boolean editMode;
    /**
     * Pixels scrolled once when the pointer first enters an edge zone; the repeating runnable then
     * moves 20 pixels every 50 ms.
     */
    private final int scrollDistance = 30;
    /**
     * Milliseconds to wait after entering an edge zone before repeated auto-scrolling begins.
     */
    private final int scrollDelay = 500;
    private boolean scrollingUp = false;
    private boolean scrollingDown = false;

    /**
     * Adapter position of the item picked up on ACTION_DOWN; it is passed as the source to
     * onPageMoved when the drag ends.
     */
    private int dragPosition = AdapterView.INVALID_POSITION;
    /**
     * Last resolved drop position, reused when the pointer lies between rows and no item can be
     * found under it.
     */
    private int targetPosition = 0;
    /**
     * Pointer that owns the drag; a negative value means no drag is in progress, so ACTION_DOWN
     * may start a new one.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private int activePointerIndex;
    /**
     * Most recent event of the drag, kept so the auto-scroll runnable can reposition the floating
     * view without a fresh touch.
     */
    private MotionEvent lastMotionEvent;

    /**
     * Distance from the top of the grabbed row to the touch point, so the floating copy keeps its
     * grip offset.
     */
    private int touchOffsetY;
    /**
     * Difference between screen and list coordinates, needed because the floating view is placed
     * in window (screen) space.
     */
    private int rawYOffset;
    private ImageView dragView;

    private final Handler handler = new Handler();
    /**
     * Repeats every 50 ms while a scroll flag is set, and stops on its own once scrollToOffset
     * finds no second child.
     */
    private final Runnable autoScrollRunnable = new Runnable() {

        @Override
        public void run() {
            if (scrollingUp) {
                if (!scrollToOffset(-20)) { return; }
                moveDragView(activePointerIndex, lastMotionEvent, true);
                handler.postDelayed(this, 50);
            }
            else if (scrollingDown) {
                if (!scrollToOffset(20)) { return; }
                moveDragView(activePointerIndex, lastMotionEvent, true);
                handler.postDelayed(this, 50);
            }
        }
    };

    /**
     * Default constructor.
     * @param context The application's context
     * @param attrs An AttributeSet containing a collection of tag attributes used by the view
     * @param defStyle The default style to apply to this view (defined in the application or the theme). Could be 0 to not look for defaults.
     */
    public ReorderableOrganizationListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Default constructor.
     * @param context The application's context
     * @param attrs An AttributeSet containing a collection of tag attributes used by the view
     */
    public ReorderableOrganizationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns drag mode on or off
     * @param isOn Boolean representing drag mode state
     */
    public void setEditMode(boolean isOn) {
        editMode = isOn;
    }

    /**
     * Sets the listener for the drag view
     * @param listener The listener measuring the state of the drag view.
     */
    public void setOnDragListener(PageStateListener listener) {
        dragListener = listener;
    }

    /**
     * Moves the floating drag image under the pointer, reports the current drop position, and
     * starts or stops edge auto-scrolling. isQuicklyScrolling is true when called from the
     * auto-scroll runnable, so that it does not restart scrolling.
     */
    private void moveDragView(int pointerIndex, MotionEvent event, boolean isQuicklyScrolling) {
        if (dragView != null && activePointerId >= 0 &&
                event != null && pointerIndex >= 0) {
            // Set the view's coordinates
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) dragView.getLayoutParams();
            lp.x = 0;
            // Converts list-relative Y to screen Y. For example, a touch at 300 with a grip offset
            // of 40 and a raw offset of 200 puts the image at 460.
            lp.y = Math.round(event.getY(pointerIndex)) - touchOffsetY + rawYOffset;

            // Move the view
            WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.updateViewLayout(dragView, lp);

            // Store the current drop position
            int position = resolveDropPosition(pointerIndex, event);
            if (position != AdapterView.INVALID_POSITION) {
                dragListener.onPageSelected(position);
            }

            if (!isQuicklyScrolling) {
                // Initiate auto-scrolling if the drag is within the top or the bottom 20% of the list
                if (event.getY(pointerIndex) < getHeight() / 5) {
                    startScrollUp();
                }
                else if (event.getY(pointerIndex) > getHeight() * 4 / 5) {
                    startScrollDown();
                }
                else {
                    stopAutoScroll();
                }
            }
        }
    }

    /**
     * Returns the appropriate drop position for the view being dragged
     */
    private int resolveDropPosition(int pointerIndex, MotionEvent event) {
        int position;
        int x = Math.round(event.getX(pointerIndex));
        int y = Math.round(event.getY(pointerIndex));
        // Returns INVALID_POSITION when the point falls on a divider or outside any row, hence the
        // fallbacks below.
        position = pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION) {
            // Checks if the dragged view is still within the list's viewing window
            if (y <= 0) {
                position = getFirstVisiblePosition();
            }
            else if (y >= getHeight()) {
                position = getLastVisiblePosition();
            }
            else {
                // Retry slightly above the pointer, falling back to the last target position
                y -= 2;
                position = pointToPosition(x, y);
                if (position == AdapterView.INVALID_POSITION && targetPosition >= 0) {
                    position = targetPosition;
                }
            }
        }
        // In branded apps, position 0 is pinned, so a drop there is redirected to 1.
        if (MyChartManager.isBrandedApp() && position == 0) {
            position = 1;
        }
        // If the drag view is below the last movable view, set its position to the last movable position
        int numFooterViews = getFooterViewsCount();
        // A drop onto the first footer is clamped back. With 5 items and 1 footer, position 5
        // becomes 4.
        if (position == getCount() - numFooterViews) {
            position -= numFooterViews;
        }
        targetPosition = position;
        return position;
    }

    /**
     * Scrolls the list by the given offset; returns false if there is no second child view
     */
    private boolean scrollToOffset(int offset) {
        // Uses the second child as the anchor, so scrolling needs at least two visible rows. A
        // negative offset scrolls toward the top.
        View firstView = getChildAt(1);

        if (firstView != null) {
            int viewBounds = firstView.getTop();
            setSelectionFromTop(getFirstVisiblePosition() + 1, viewBounds - offset);
            return true;
        }
        return false;
    }

    /**
     * Hides the real row and floats a translucent bitmap copy of it in a separate window, which
     * follows the pointer. The drag only starts if the listener enables the picked position.
     */
    private void startDrag(int pointerIndex, MotionEvent event, View dragView) {
        if (dragView != null && dragListener.isPageEnabled(dragPosition)) {
            touchOffsetY = Math.round(event.getY(pointerIndex)) - dragView.getTop();
            rawYOffset = Math.round(event.getRawY() - event.getY(pointerIndex));

            // Set the original pointer ID
            activePointerId = event.getPointerId(0);

            // The drawing cache must be enabled before the row is hidden and captured; it provides
            // the bitmap for the floating copy.
            dragView.setDrawingCacheEnabled(true);
            dragView.setVisibility(View.INVISIBLE);
            Bitmap bm = dragView.getDrawingCache();

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.gravity = Gravity.TOP;
            lp.x = 0;
            lp.y = Math.round(event.getY()) - touchOffsetY + rawYOffset;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.format = PixelFormat.TRANSLUCENT;
            // The overlay must not take focus or touches, so every event keeps arriving at this
            // list while the drag continues.
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

            Context ctx = getContext();
            this.dragView = new ImageView(ctx);
            this.dragView.setImageBitmap(bm);
            // Alpha of 192 out of 255 makes the dragged copy about 75% opaque.
            this.dragView.setImageAlpha(192);

            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            wm.addView(this.dragView, lp);
            moveDragView(0, event, false);
        }
    }

    /**
     * Scrolls once right away, then lets the runnable repeat after scrollDelay. Re-entering while
     * already scrolling down does nothing.
     */
    private void startScrollDown() {
        if (scrollingUp) {
            stopAutoScroll();
        }
        if (!scrollingDown) {
            scrollingDown = true;
            scrollingUp = false;
            handler.removeCallbacks(autoScrollRunnable);
            handler.postDelayed(autoScrollRunnable, scrollDelay);
            scrollToOffset(scrollDistance);
        }
    }

    private void startScrollUp() {
        if (scrollingDown) {
            stopAutoScroll();
        }
        if (!scrollingUp) {
            scrollingUp = true;
            scrollingDown = false;
            handler.removeCallbacks(autoScrollRunnable);
            handler.postDelayed(autoScrollRunnable, scrollDelay);
            scrollToOffset(-scrollDistance);
        }
    }

    /**
     * Finishes a drag: shows the hidden row again, reports the move to the listener, and removes
     * the overlay window. The pointer is always cleared, so a new drag can begin.
     */
    private void endDrag(int pointerIndex, MotionEvent event) {
        stopAutoScroll();
        if (dragView != null) {
            // Restore visibility on the original view.
            int idx = targetPosition - getFirstVisiblePosition();
            View target = getChildAt(idx);
            // If the first child is already visible, use the second one instead
            if (idx == 0 && target.getVisibility() == View.VISIBLE) {
                target = getChildAt(1);
            }
            if (target != null) {
                target.setVisibility(View.VISIBLE);
            }
            // This must run before targetPosition is reset, because it may fall back to the stored
            // target.
            int dst = resolveDropPosition(pointerIndex, event);
            targetPosition = 0;
            if (dst != AdapterView.INVALID_POSITION) {
                dragListener.onPageMoved(dragPosition, dst);
            }
            // Remove the drag view
            dragView.setVisibility(View.GONE);
            dragView.setImageBitmap(null);
            WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
            // The overlay is its own window, so it must be removed explicitly or it stays on
            // screen.
            wm.removeView(dragView);
            dragView = null;
        }
        activePointerId = MotionEvent.INVALID_POINTER_ID;
    }

    private void stopAutoScroll() {
        scrollingUp = false;
        scrollingDown = false;
        handler.removeCallbacks(autoScrollRunnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Outside edit mode, or with no listener, touches go to normal ListView handling.
        if (editMode && dragListener != null) {
            // Initiate touch event detection for the correct time of action only
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (activePointerId < 0) {
                        for (int index = 0; index < ev.getPointerCount(); index++) {
                            int x = Math.round(ev.getX(index));
                            int y = Math.round(ev.getY(index));
                            targetPosition = dragPosition = pointToPosition(x, y);
                            if (dragPosition != AdapterView.INVALID_POSITION) {
                                View dragView = getChildAt(dragPosition - getFirstVisiblePosition());
                                View draggable = dragView.findViewById(R.id.ListItem_Draggable);
                                if (draggable != null) {
                                    // A drag starts only when the touch is on the drag handle, or
                                    // within 5 px to its right.
                                    if (x < draggable.getRight() + 5) {
                                        lastMotionEvent = ev;
                                        activePointerIndex = index;
                                        startDrag(index, ev, dragView);
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only the pointer that began the drag moves it; moves from other pointers
                    // fall through to the ListView.
                    for (int index = 0; index < ev.getPointerCount(); index++) {
                        if (ev.getPointerId(index) == activePointerId) {
                            lastMotionEvent = ev;
                            activePointerIndex = index;
                            moveDragView(index, ev, false);
                            return true;
                        }
                    }
                    // If there is no pointer ID associated with the ACTION_MOVE event, then
                    // it's a voided touch event.
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    for (int index = 0; index < ev.getPointerCount(); index++) {
                        if (ev.getPointerId(index) == activePointerId) {
                            lastMotionEvent = null;
                            activePointerIndex = -1;
                            endDrag(index, ev);
                            return true;
                        }
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}

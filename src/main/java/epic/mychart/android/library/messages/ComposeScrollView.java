package epic.mychart.android.library.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView that only intercepts vertical scroll gestures.
 */
public class ComposeScrollView extends NestedScrollView {
    /**
     * The detector decides whether a gesture is vertical enough for this view to take.
     */
    private final GestureDetector gestureDetector;

    public ComposeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
    }

    public ComposeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
    }

    /**
     * Intercepts touch events only when the gesture is a vertical scroll,
     * leaving horizontal scrolls to the child views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepts only when the base scroll view wants the event and the detector reports a
        // scroll where vertical movement exceeds horizontal.
        return super.onInterceptTouchEvent(event) && gestureDetector.onTouchEvent(event);
    }

    /**
     * Gesture listener that recognizes vertical scroll gestures.
     */
    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only interested in recognizing vertical scroll
            return Math.abs(distanceY) > Math.abs(distanceX);
        }

    }
}

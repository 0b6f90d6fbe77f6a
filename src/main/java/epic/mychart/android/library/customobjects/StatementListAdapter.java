/*
 * Works as a RecyclerView item-touch listener rather than an adapter. Each touch event goes to
 * onInterceptTouchEvent, which finds the child under the finger and, for events the detector
 * accepts, reports a tap. The inner GestureDetector callbacks look up the child themselves for
 * show-press and long-press. All three paths share the listener field and send the child view with
 * its adapter position.
 */
package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.custominterfaces.ViewEventListener;

/**
 * Reports gestures on RecyclerView children to a ViewEventListener: taps through onViewAttached,
 * show-press through onViewUpdated and long presses through onViewDetached.
 */
public class StatementListAdapter implements RecyclerView.OnItemTouchListener {
    /**
     * Created once in the constructor and fed only the events that onInterceptTouchEvent passes
     * on.
     */
    private GestureDetector gestureDetector;
    private ViewEventListener listener;

    public StatementListAdapter(Context context, final RecyclerView recyclerView, ViewEventListener listener) {
        this.listener = listener;
        // The detector's callbacks run during gestureDetector.onTouchEvent, so they fire from
        // inside onInterceptTouchEvent. They repeat the child lookup at the event's coordinates
        // because the detector gives them only the MotionEvent.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true on a tap's up
                // event, which is what triggers onViewAttached.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // This null check is needed because, with the finger over a gap between rows,
                // findChildViewUnder returns null and nothing is reported.
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());

                if (childView != null && StatementListAdapter.this.listener != null) {
                    // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a child
                    // being removed, so listeners may receive -1.
                    StatementListAdapter.this.listener.onViewDetached(childView, recyclerView.getChildAdapterPosition(childView));
                }
            }

            @Override
            public void onShowPress(MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());

                if (childView != null && StatementListAdapter.this.listener != null) {
                    StatementListAdapter.this.listener.onViewUpdated(childView, recyclerView.getChildAdapterPosition(childView));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The coordinates are relative to the RecyclerView, which matches what findChildViewUnder
        // expects.
        View childView = rv.findChildViewUnder(e.getX(), e.getY());

        // Short-circuit order means events with no child under the finger, or with no listener,
        // never reach the detector.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onViewAttached(childView, rv.getChildAdapterPosition(childView));
        }

        // Never intercepting leaves scrolling and child touch handling to the RecyclerView.
        return false;
    }

    /**
     * Nothing to do here, since this listener keeps no interception state to reset.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * RecyclerView calls this only for a listener whose onInterceptTouchEvent returned true, and
     * this one always returns false.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }
}

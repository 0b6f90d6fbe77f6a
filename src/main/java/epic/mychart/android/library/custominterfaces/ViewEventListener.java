package epic.mychart.android.library.custominterfaces;

import android.view.View;

/**
 * A listener for events that occur after a view has been updated, or added to or removed from a view hierarchy.
 */
public interface ViewEventListener {
    /**
     * Called when a ViewItem is updated.
     * @param view  The updated view.
     * @param position  The position of the updated view.
     */
    void onViewUpdated(View view, int position);

    /**
     * Called when a view item is attached to the view hierarchy.
     * @param view  The view that was attached.
     * @param position  The position of the view that was attached.
     */
    void onViewAttached(View view, int position);

    /**
     * Called when a view item is detached from the view hierarchy.
     * @param view  The view that was detached.
     * @param position  The position of the view that was detached.
     */
    void onViewDetached(View view, int position);
}

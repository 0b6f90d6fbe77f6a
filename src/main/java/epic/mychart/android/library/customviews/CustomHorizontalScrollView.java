/*
 * Horizontal scroll view that forwards each scroll position change to one optional BoundsListener
 * before the platform's own handling runs.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import epic.mychart.android.library.custominterfaces.BoundsListener;

/**
 * ScrollView that accepts a BoundsListener to pass scroll events along
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    private BoundsListener scrollListener;

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (scrollListener != null) {
            // Passes the new left and top offsets, then the old ones, unchanged. The listener runs
            // before super, so it sees each change first.
            scrollListener.onBoundsChanged(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnScrollChangedListener(BoundsListener listener) {
        // Replaces any earlier listener; passing null stops forwarding.
        scrollListener = listener;
    }


}

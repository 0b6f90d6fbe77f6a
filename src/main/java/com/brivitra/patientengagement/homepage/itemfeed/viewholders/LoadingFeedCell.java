package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A simple feed cell for the loading state; it has no views to bind.
 */

public class LoadingFeedCell extends AbstractFeedCell {
    public LoadingFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Nothing to look up; this cell has no child views to bind.
     */
    @Override
    public void initViews() {
    }
}

/*
 * Adds blank vertical space to the feed; it has no views of its own and takes its height from the
 * bound spacer item.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.SpacerFeedItem;

public class SpacerFeedCell extends AbstractFeedCell {
    public SpacerFeedCell(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SpacerFeedCell(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void initViews() {
        // Empty implementation. Spacers display nothing.
    }

    @Override
    public void bindItem(final AbstractFeedItem item) {
        super.bindItem(item);

        if (item instanceof SpacerFeedItem) {
            SpacerFeedItem spacerFeedItem = (SpacerFeedItem) item;
            // Changes the current layout params in place and sets them back so the new height
            // takes effect; layout params must already exist when this runs.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = spacerFeedItem.getHeight();
            setLayoutParams(params);
        }
    }
}

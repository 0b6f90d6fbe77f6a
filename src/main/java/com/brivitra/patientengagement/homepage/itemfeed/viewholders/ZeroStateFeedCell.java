/*
 * Fills the card shown for a ZeroStateFeedItem: an optional icon and a message. When the holder
 * has a person, it tints both with that person's colours.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ZeroStateFeedItem;

/**
 * An AbstractFeedCell for a ZeroStateFeedItem, showing an optional icon and a text message.
 */
public class ZeroStateFeedCell extends AbstractFeedCell {
    private ImageView icon;
    private TextView text;

    public ZeroStateFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZeroStateFeedCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bindItem(AbstractFeedItem feedItem) {
        super.bindItem(feedItem); // call base class implementation
        if (feedItem instanceof ZeroStateFeedItem) {
            // If there is a drawable, set the icon and tint it to the person's color, else hide it
            int drawableId = ((ZeroStateFeedItem) feedItem).getDrawableId(icon.getContext());
            Drawable drawable;
            if (drawableId != 0) {
                drawable = icon.getResources().getDrawable(drawableId);
                icon.setVisibility(VISIBLE);
            } else {
                drawable = null;
                icon.setVisibility(GONE);
            }
            FeedItemViewHolder viewHolder = getContainerViewHolder();
            // The tint and text colour are applied only when the cell is attached to a holder that
            // has a person. Otherwise both keep their current colours.
            if (viewHolder != null && viewHolder.getPerson() != null) {
                // The person's colour is used as a filter on the icon, and the person's separate
                // text colour is used for the message.
                UiUtil.applyColorFilter(drawable, viewHolder.getPerson().getColor(icon.getContext()));
                text.setTextColor(viewHolder.getPerson().getTextColor(text.getContext()));
            }
            // The drawable is assigned after tinting. In the no-icon case this clears any image
            // left from a previous bind.
            icon.setImageDrawable(drawable);
        }
    }

    @Override
    public void initViews() {
        // These lookups must run before bindItem, since it dereferences both fields.
        icon = (ImageView) findViewById(R.id.wp_icon);
        text = (TextView)findViewById(R.id.wp_hmp_zero_state_text);
    }
}

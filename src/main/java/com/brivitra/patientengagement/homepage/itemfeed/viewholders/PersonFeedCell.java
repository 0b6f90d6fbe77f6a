/*
 * Renders a person header row in the feed, showing the person's nickname in their text color,
 * their picture sized to the header height, and a badge with the feed item count. initViews must
 * run before bindItem, which uses the three views it finds. The row gets a plural-aware content
 * description and is made focusable.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.HeaderLayoutUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.PersonFeedItem;

public class PersonFeedCell extends AbstractFeedCell {
    private TextView nameText;
    private PersonImageView personImage;
    private TextView feedTotalText;

    public PersonFeedCell(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonFeedCell(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bindItem(final AbstractFeedItem item) {
        super.bindItem(item);
        if (item instanceof PersonFeedItem) {
            PersonFeedItem personFeedItem = (PersonFeedItem) item;
            nameText.setText(personFeedItem.getPerson().getNickname(nameText.getContext(), true));
            nameText.setTextColor(personFeedItem.getPerson().getTextColor(nameText.getContext()));
            nameText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            personImage.setPerson(personFeedItem.getPerson(), HeaderLayoutUtil.getHeaderHeight(getContext()));
            // A count of zero hides the badge. Otherwise, for a count of 3, the badge shows "3" on
            // the notification background drawable tinted with the person's color.
            if (personFeedItem.getFeedTotal() == 0) {
                feedTotalText.setVisibility(GONE);
            } else {
                feedTotalText.setVisibility(VISIBLE);
                feedTotalText.setText(personFeedItem.getFeedTotal() + "");

                Drawable feedTotalBackground = getContext().getResources().getDrawable(R.drawable.wp_notification_background);
                UiUtil.applyColorFilter(feedTotalBackground, personFeedItem.getPerson().getColor(getContext()));
                feedTotalText.setBackground(feedTotalBackground);
            }

            // Reads the name already set on nameText, so it must come after that call. The count
            // picks the plural form and, with the name, fills the string; the row is then made
            // focusable so the description can be reached.
            setContentDescription(getResources().getQuantityString(R.plurals.wp_homepage_accessibility_feed_header_text, personFeedItem.getFeedTotal(), personFeedItem.getFeedTotal(), nameText.getText()));
            setFocusable(true);
        }
    }

    @Override
    public void initViews() {
        nameText = findViewById(R.id.wp_person_name);
        personImage = findViewById(R.id.wp_person_icon);
        feedTotalText = findViewById(R.id.wp_feed_item_total);
    }
}

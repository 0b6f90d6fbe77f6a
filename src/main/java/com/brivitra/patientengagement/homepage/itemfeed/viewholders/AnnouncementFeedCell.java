/*
 * Shows an announcement feed item as a headline, an optional body, and an icon or remote image
 * beside them. bindItem picks title or body for the headline, indents the body past the icon slot
 * when there is one, and loads a remote image only when the item has no built-in icon. initViews
 * looks up the body view once.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtils;
import com.brivitra.patientengagement.homepage.HeaderLayoutUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AnnouncementFeedItem;

public class AnnouncementFeedCell extends FeedCell {

    private TextView bodyView;

    public AnnouncementFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnnouncementFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindItem(AbstractFeedItem item) {
        super.bindItem(item);

        if (item instanceof AnnouncementFeedItem) {
            final AnnouncementFeedItem announcementItem = (AnnouncementFeedItem) item;

            String titleText = announcementItem.getTitleDisplayText();
            String bodyText = announcementItem.getBodyDisplayText();

            // There are four cases. Both texts give a bold title and a visible body. Title only
            // gives a bold title with the body hidden. Body only moves the body into the headline
            // as regular text and hides the body view. Neither hides the body and leaves the
            // headline as it was.
            if (!StringUtils.isBlank(titleText) && !StringUtils.isBlank(bodyText)) {
                displayText.setSemiBoldText(titleText);
                bodyView.setVisibility(View.VISIBLE);
                bodyView.setText(bodyText);
            } else if (!StringUtils.isBlank(titleText)) {
                displayText.setSemiBoldText(titleText);
                bodyView.setVisibility(View.GONE);
            } else if(!StringUtils.isBlank(bodyText)) {
                displayText.setDisplayText(bodyText);
                bodyView.setVisibility(View.GONE);
            } else {
                bodyView.setVisibility(View.GONE);
            }

            // The body margin is spacingSmall when there is neither an icon nor an image URL, and
            // spacingSmall + minTouchSize otherwise, so the body lines up past the icon area.
            float startPadding = (announcementItem.getIcon(getContext()) == null && StringUtils.isBlank(announcementItem.getImageUrl()) ? HeaderLayoutUtil.spacingSmall : HeaderLayoutUtil.spacingSmall+HeaderLayoutUtil.minTouchSize);
            UiUtils.setMarginsDp(getContext(), bodyView, null, null, null, null, startPadding, null);

            // A remote image is set only when there is no built-in icon and the URL is not blank.
            // The URL is read from the item when the loader asks for it.
            if (announcementItem.getIcon(getContext()) == null && !StringUtils.isBlank(announcementItem.getImageUrl())) {
                displayText.setFeedIconImageView(new ICacheableImageDataSource() {
                    @Override
                    public String getImageURL() {
                        return announcementItem.getImageUrl();
                    }
                });
            }

        }
    }

    @Override
    public void initViews() {
        super.initViews();
        bodyView = findViewById(R.id.wp_feed_announcement_body);
    }
}

/*
 * Adds a preview image to a feed cell. After FeedCell binds the item, the image source is looked
 * up from the media icon key, then from the media URL, and the image is loaded centered inside a
 * view capped at 200 dp wide.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.MenuImageFactory;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.MediaFeedItem;

/**
 * An implementation of FeedCell that includes a preview image
 *
 */

public class MediaFeedCell extends FeedCell {

    ImageLoaderImageView mediaImage;

    public MediaFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Found after super.initViews, so the buttons and text control are set up as well as the
        // image.
        mediaImage = (ImageLoaderImageView) findViewById(R.id.wp_media_image);
    }

    @Override
    public void bindItem(AbstractFeedItem item) {
        // FeedCell binds the text and buttons first; items that are not media items get nothing
        // more.
        super.bindItem(item);
        if (item instanceof MediaFeedItem) {
            MediaFeedItem mediaFeedItem = (MediaFeedItem) item;
            IImageDataSource imageSource = resolveIconSource(mediaFeedItem.getMediaIconKey(), mediaFeedItem.getMediaUrl());
            mediaImage.loadImage(imageSource, null, null, null, null);
            mediaImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The 200 dp cap is converted to pixels for this context before it is applied.
            mediaImage.setMaxWidth((int) UiUtil.dpToPx(getContext(), 200));
        }
    }

    /**
     * Both lookups go through getHealthSummaryImage. When neither gives an image, the result is
     * null, and loadImage receives that null.
     */
    private IImageDataSource resolveIconSource(final String mediaIconKey, final String mediaUrl) {
        IImageDataSource imageDataSource = MenuImageFactory.getHealthSummaryImage(getContext(), mediaIconKey);
        // Fall back to the media URL when the icon key gives no image
        return imageDataSource == null ? MenuImageFactory.getHealthSummaryImage(getContext(), mediaUrl) : imageDataSource;
    }
}

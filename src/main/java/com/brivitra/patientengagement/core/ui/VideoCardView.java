/*
 * Binds a VideoResponse to an inflated card layout and wires up its controls. bind stores the
 * response and fills in the texts. The thumbnail and the watch-more text both push an
 * EmbeddedVideoFragment for the stored video's address to the component host and record the
 * opening. The close button records the closing and hides the whole card. Playing needs both
 * setComponentHost and bind to have been called.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * A card offering a how-to video: its title, and, unless the card is collapsed, a description and
 * a thumbnail that plays the video. Tapping the title row opens or collapses the card; closing it
 * marks the video as handled.
 */
public class VideoCardView extends FrameLayout {
    private final View videoContainer;
    private final TextView titleView;
    private final TextView descriptionView;

    private IComponentHost componentHost;
    /**
     * Set by bind, and kept even when bind returns false.
     */
    private VideoResponse video;

    public VideoCardView(Context context) {
        this(context, null);
    }

    public VideoCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.wp_video_card_view, this);
        videoContainer = findViewById(R.id.wp_video_container);
        titleView = findViewById(R.id.wp_video_title);
        descriptionView = findViewById(R.id.wp_video_description);

        // The row reads the container's current visibility to toggle it, so it always agrees with
        // whatever bind last set.
        findViewById(R.id.wp_video_collapse_row).setOnClickListener(v -> setExpanded(videoContainer.getVisibility() != VISIBLE));
        findViewById(R.id.wp_video_thumbnail).setOnClickListener(v -> play());
        findViewById(R.id.wp_video_watch_more_text).setOnClickListener(v -> play());
        findViewById(R.id.wp_video_close_button).setOnClickListener(v -> close());
    }

    /**
     * The host that shows the video when it is played.
     */
    public void setComponentHost(IComponentHost componentHost) {
        this.componentHost = componentHost;
    }

    /**
     * Shows the video on the card.
     *
     * @return false when there is no video to offer (no response, or one without an address).
     */
    public boolean bind(@Nullable VideoResponse response) {
        // The response is stored before it is checked, so play and close see it even when bind
        // reports that there is nothing to offer.
        video = response;
        if (response == null || StringUtils.isBlank(response.getVideoUrl())) {
            return false;
        }
        titleView.setText(response.getDisplayName());
        descriptionView.setText(response.getDescription());
        // A response marked collapsed starts with the description and thumbnail hidden, leaving
        // only the title row.
        setExpanded(!response.isCollapsed());
        return true;
    }

    private void setExpanded(boolean expanded) {
        // GONE rather than INVISIBLE, so a collapsed card gives up the container's height.
        videoContainer.setVisibility(expanded ? VISIBLE : GONE);
    }

    private void play() {
        // Taps before a host or video is set do nothing and record nothing.
        if (componentHost == null || video == null) {
            return;
        }
        componentHost.pushFragment(EmbeddedVideoFragment.newInstance(video.getVideoUrl()), NavigationType.ALERT);
        VideoResponseViewModel.trackVideoOpened(video.getVideoName());
    }

    private void close() {
        if (video != null) {
            VideoResponseViewModel.trackVideoClosed(video.getVideoName());
        }
        // The card itself is hidden, not just its content, and binding again does not make it
        // visible.
        setVisibility(GONE);
    }
}

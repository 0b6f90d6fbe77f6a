/*
 * Fills a feed card for an upcoming visit with the visit type as a semibold title, visit details
 * and a watermark. When the item carries non-blank monitoring text, bindItem also shows an icon at
 * the top right of the title. The icon is tinted with the organization's branded tint and shows
 * that text as a long toast when tapped. initViews must run before bindItem, because it looks up
 * the details control and the watermark.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedVisitDetailsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.UpcomingVisitFeedItem;

/**
 * A FeedCell for an UpcomingVisitFeedItem.
 * Will show details about the upcoming visit.
 */
public class UpcomingVisitFeedCell extends FeedCell {
    private FeedVisitDetailsControl visitDetailsControl;
    private ImageView watermark;

    public UpcomingVisitFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpcomingVisitFeedCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bindItem(AbstractFeedItem feedItem) {
        super.bindItem(feedItem); // call base class implementation
        if (feedItem instanceof UpcomingVisitFeedItem) {
            UpcomingVisitFeedItem upcomingVisitFeedItem = ((UpcomingVisitFeedItem)feedItem);
            displayText.setSemiBoldText(upcomingVisitFeedItem.getVisitTypeDisplayText());

            // Blank monitoring text, as judged by StringUtils, skips the icon, tint and animation.
            if (!StringUtils.isBlank(upcomingVisitFeedItem.getVisitBeingMonitoredDisplayText())) {

                // The text is held in a final local so that the anonymous click listener can
                // capture it. The toast shows the value from bind time.
                final String toastText = upcomingVisitFeedItem.getVisitBeingMonitoredDisplayText();
                displayText.showTopRightResource(R.drawable.wp_icon_geo_monitored_active_animated,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastUtil.makeToastFromCharSequence(getContext(), toastText, Toast.LENGTH_LONG).show();
                            }
                        });

                // The tint reads the organization and its theme without null checks, so both must
                // be present whenever a monitored visit is bound.
                UiUtil.applyColorFilter(
                        displayText.getTopRightDrawable(),
                        ContextProvider.getInstance().getOrganizationContext().getOrganization()
                                .getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));

                // The drawable is started only if it is Animatable. A static drawable is just
                // tinted.
                if (displayText.getTopRightDrawable() instanceof Animatable) {
                    ((Animatable)displayText.getTopRightDrawable()).start();
                }
            }
            // The visit details are set whether or not monitoring text was present.
            visitDetailsControl.setVisitDetails(upcomingVisitFeedItem.getVisitDetails());
            // Watermark visibility is set both ways on every bind so recycled cells stay correct.
            if (!upcomingVisitFeedItem.shouldShowWatermark()) {
                watermark.setVisibility(View.GONE);
            } else {
                watermark.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        visitDetailsControl = (FeedVisitDetailsControl) findViewById(R.id.wp_hmp_visit_display);
        watermark = (ImageView) findViewById(R.id.wp_watermark);
    }
}

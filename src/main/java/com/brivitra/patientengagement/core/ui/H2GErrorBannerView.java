/*
 * Shows an error banner with a warning icon, a dismiss button and a message. When the message runs
 * past three lines, the banner switches to a large-font container that also shows a "tap for
 * details" line. Taps on the banner and on the dismiss button go to a listener that is registered
 * later.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.utilities.UiUtil;

public class H2GErrorBannerView extends FrameLayout {

    public interface IH2GErrorBannerListener {
        void onBannerClicked();
        void onDismissClicked();
    }

    private View bannerView;

    private ImageView warningImage;
    private ImageView dismissButton;
    private TextView bannerText;
    private LinearLayout largeFontContainer;
    private TextView largeFontText;
    private TextView tapForDetailText;
    private IH2GErrorBannerListener listener;

    public H2GErrorBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public H2GErrorBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The cast requires the root of wp_h2g_banner to be a FrameLayout. It is inflated with no
        // parent, then added with -1 (MATCH_PARENT) in both dimensions.
        bannerView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.wp_h2g_banner, null);
        addView(bannerView, new FrameLayout.LayoutParams(-1, -1));

        warningImage = (ImageView)bannerView.findViewById(R.id.wp_warning_image);
        dismissButton = (ImageView)bannerView.findViewById(R.id.wp_dismiss_button);
        bannerText = (TextView)bannerView.findViewById(R.id.wp_banner_text);
        largeFontContainer = (LinearLayout) bannerView.findViewById(R.id.wp_banner_text_large_font_container);
        largeFontText = (TextView)bannerView.findViewById(R.id.wp_banner_text_large_font);
        tapForDetailText = (TextView)bannerView.findViewById(R.id.wp_banner_text_tap_for_detail);

        // The dismiss icon is tinted grey and given a content description and a fixed tag so
        // accessibility tooling can find it.
        Drawable dismissDrawable = getResources().getDrawable(R.drawable.action_x);
        UiUtil.applyColorFilter(dismissDrawable, getResources().getColor(R.color.wp_Grey));
        dismissButton.setContentDescription(getResources().getString(R.string.wp_community_dismiss_error));
        dismissButton.setImageDrawable(dismissDrawable);
        dismissButton.setTag("ACCESSIBILITY_H2G_ERROR_BANNER_DISMISS");

        //setup clicks
        bannerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBannerClicked();
                }
            }
        });
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDismissClicked();
                }
            }
        });
    }

    /**
     * Puts the same text in both the normal and the large-font views, and decides after layout
     * which one to show.
     */
    public void setBannerText(String text) {
        bannerText.setText(text);
        largeFontText.setText(text);
        tapForDetailText.setText(R.string.wp_community_tap_for_details_message);

        // The line count is known only after layout, which is why a global layout listener is
        // used. For example, four lines hides bannerText and shows the large-font container, while
        // three lines does the opposite.
        bannerText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (bannerText.getLineCount() > 3) {
                    bannerText.setVisibility(GONE);
                    largeFontContainer.setVisibility(VISIBLE);
                } else {
                    largeFontContainer.setVisibility(GONE);
                    bannerText.setVisibility(VISIBLE);
                }
            }
        });
    }

    public void setListener(IH2GErrorBannerListener listener) {
        this.listener = listener;
    }
}

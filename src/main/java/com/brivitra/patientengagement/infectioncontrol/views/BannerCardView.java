package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.infectioncontrol.R;

public class BannerCardView extends LinearLayout {
    private LinearLayout rootLayout;
    private ImageView iconView;
    private TextView titleView;
    private TextView subtextView;

    public BannerCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BannerCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Inflating with this as the root attaches the layout to this view, so the lookups below find
     * its children.
     */
    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
        View rootView = layoutInflater.inflate(R.layout.wp_banner_card, this);
        rootLayout = rootView.findViewById(R.id.wp_banner_root);
        iconView = rootView.findViewById(R.id.wp_banner_icon);
        titleView = rootView.findViewById(R.id.wp_banner_title);
        subtextView = rootView.findViewById(R.id.wp_banner_subtext);
    }

    /**
     * Sets the colors of the banner
     * @param backgroundColor background color of the banner
     * @param textColor color of the title text
     */
    public void setBannerColors(int backgroundColor, int textColor) {
        // Only the title takes the text color, and the subtext keeps its layout color.
        titleView.setTextColor(textColor);
        Drawable background = rootLayout.getBackground();
        // The background is recolored only when it is a GradientDrawable. Otherwise only the title
        // color changes.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setColor(backgroundColor);
        }
    }

    /**
     * set the subtext and the icon
     * @param text the subtext
     * @param image the icon
     */
    public void setSubtext(String text, Drawable image) {
        subtextView.setText(text);
        iconView.setImageDrawable(image);
    }

    /**
     * Set the title, subtext and icon
     * @param title the title
     * @param subtext the subtext
     * @param image the icon
     */
    public void setTitleAndSubtext(String title, String subtext, Drawable image) {
        titleView.setText(title);
        setSubtext(subtext, image);
    }

    public void hideTitle() {
        // GONE also removes the space the title took up.
        titleView.setVisibility(GONE);
    }

    public enum BannerSize {
        Small,
        Normal
    }

    /**
     * Sets the size of the banner
     * @param bannerSize the size of the banner
     */
    public void setBannerSize(BannerSize bannerSize) {
        int iconSize;
        float titleTextSize;
        float subtextSize;
        // Small uses 13/11sp text and a 24dp icon. Normal and any other value use 16/13sp and
        // 30dp.
        switch (bannerSize) {
            case Small:
                titleTextSize = 13.0f;
                subtextSize = 11.0f;
                iconSize = 24;
                break;
            case Normal:
            default:
                titleTextSize = 16.0f;
                subtextSize = 13.0f;
                iconSize = 30;
                break;

        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
        subtextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtextSize);

        // Converted to pixels and rounded, e.g. 30dp at density 2.0 gives 60px. Width and height
        // stay equal.
        int iconSizeInPx = Math.round(UiUtil.dpToPx(getContext(), iconSize));
        iconView.getLayoutParams().height = iconSizeInPx;
        iconView.getLayoutParams().width = iconSizeInPx;
    }

    /**
     * Sets up accessibility for the icon
     * @param iconAx text for the icon's content description
     */
    public void setupIconAx(String iconAx) {
        iconView.setContentDescription(iconAx);
    }
}

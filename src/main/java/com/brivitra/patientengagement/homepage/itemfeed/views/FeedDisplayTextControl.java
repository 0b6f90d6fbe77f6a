/*
 * Renders the header of a feed item: a title, a subtext, a left icon with an optional sub icon
 * over it, and a top-right image whose click opens a popup with the item's organization
 * information. bindFeedItem is the main entry; it finds the child views on its first call, and the
 * other setters use the fields filled by that lookup. The title falls back to the typeface
 * captured during the lookup whenever no typeface is given. The top-right image depends on the
 * item's CareEverywhereInformation, on whether the organization logo should be used, on the
 * payer-info flag and on topic id 99. setStyle sets the background colour from the organization
 * theme and applies uniform padding.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.CareEverywhereInformation;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;

import java.util.ArrayList;
import java.util.List;

/***
 * FeedDisplayTextControl renders a title and subtext, an icon on the left with an optional
 * sub icon, and an optional top-right organization icon that opens an H2G popup.
 */

public class FeedDisplayTextControl extends LinearLayout {
    /**
     * Captured from the title during the first lookup, before any typeface is changed, so it holds
     * the layout's own typeface.
     */
    private Typeface defaultTypeface;

    private TextView titleTextView;
    private TextView subTextView;

    private View iconContainer;
    private ImageLoaderImageView iconView;
    private ImageLoaderImageView subIconView;

    private ImageView topRightView;

    public FeedDisplayTextControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedDisplayTextControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Chooses the background colour in setStyle.
     */
    public enum HeaderStyle{
        NEUTRAL,
        SUCCESS,
        WARNING
    }

    /**
     * A null source hides both the icon and its container and clears the image; otherwise the
     * source is loaded into iconView and both are shown.
     */
    public void setFeedIconImageView(IImageDataSource feedItemIcon){
        if (feedItemIcon == null) {
            iconView.setImage(null);
            iconView.setVisibility(GONE);
            iconContainer.setVisibility(GONE);
        }
        else
        {
            iconView.loadImage(feedItemIcon, null,null, null, null);
            iconView.setVisibility(VISIBLE);
            iconContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * Same visibility rules as the IImageDataSource overload, but the drawable is set directly
     * instead of loaded.
     */
    public void setFeedIconImageView(Drawable feedItemIcon){
        if (feedItemIcon == null) {
            iconView.setImage(null);
            iconView.setVisibility(GONE);
            iconContainer.setVisibility(GONE);
        }
        else
        {
            iconView.setImage(feedItemIcon);
            iconView.setVisibility(VISIBLE);
            iconContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the top-right ImageView
     */
    private void hideTopRight() {
        // Clearing the listener keeps the hidden view from still opening the popup.
        topRightView.setVisibility(GONE);
        topRightView.setOnClickListener(null);
    }

    /**
     * Finds the value for each of the feed item views
     */
    private void findViews() {

        // Every view is found by ID in this layout, so the layout must already be inflated.
        titleTextView = (TextView) findViewById(R.id.wp_feed_display_string);
        subTextView = (TextView) findViewById(R.id.wp_feed_sub_display_string);
        defaultTypeface = titleTextView.getTypeface();
        iconView = (ImageLoaderImageView) findViewById(R.id.wp_feed_icon);
        topRightView = (ImageView) findViewById(R.id.wp_feed_top_right);
        subIconView = (ImageLoaderImageView) findViewById(R.id.wp_feed_sub_icon);
        iconContainer = findViewById(R.id.wp_feed_icon_container);
    }

    /**
     * Pulls up a popup showing H2G info, origination and affiliation.
     *
     * @param v Button view to draw the popup from
     */
    private void onOrgInfoClicked(CareEverywhereInformation careEverywhereInformation, View v) {
        // The popup is built from this one organization's information.
        showH2GPopup(v.getContext(), new PEOrganizationInfo(careEverywhereInformation));
    }

    /**
     * Empty or null text hides the title and resets it to the default typeface, whatever typeface
     * was passed. A null typeface also means the default. For example, setDisplayText("Hi") shows
     * the default typeface, while setDisplayAndSubtext("Hi", null) shows the medium one.
     */
    private void applyDisplayText(String displayString, Typeface typeface) {
        Typeface tf = typeface == null ? defaultTypeface : typeface;
        if (StringUtils.isNullOrEmpty(displayString)) {
            titleTextView.setText("");
            titleTextView.setVisibility(GONE);
            titleTextView.setTypeface(defaultTypeface);
        } else {
            titleTextView.setText(displayString);
            titleTextView.setVisibility(VISIBLE);
            titleTextView.setTypeface(tf);
        }
    }

    /**
     * Empty or null subtext hides the view instead of leaving a blank line.
     */
    private void setSubDisplayText(String subDisplayString) {
        if (StringUtils.isNullOrEmpty(subDisplayString)) {
            subTextView.setText("");
            subTextView.setVisibility(GONE);
        } else {
            subTextView.setText(subDisplayString);
            subTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * Must run after the main icon is set, because it checks the container visibility that step
     * left. When there is no main icon, the container is shown with a transparent ColorDrawable so
     * the sub icon still has a place to appear.
     */
    private void setSubIconImageView(IImageDataSource feedItemSubIcon){
        if (feedItemSubIcon != null) {
            //make the iconView visible and transparent before showing the subIcon
            if(iconContainer.getVisibility() == GONE) {
                iconView.setVisibility(VISIBLE);
                iconContainer.setVisibility(VISIBLE);
                iconView.setImage(new ColorDrawable(getContext().getResources().getColor(R.color.wp_Clear)));
            }

            subIconView.setVisibility(VISIBLE);
            subIconView.loadImage(feedItemSubIcon, null,null, null, null);
        }
        else{
            // A null sub icon hides only the sub icon and leaves the main icon as it is.
            subIconView.setVisibility(GONE);
        }
    }

    /**
     * Binds the information from the feed item to the views.
     *
     * @param feedItem a Feed item
     */
    public void bindFeedItem(FeedItem feedItem) {
        // Lookup is keyed on titleTextView, so it runs on the first bind only.
        if (titleTextView == null) {
            findViews();
        }

        setDisplayText(feedItem.getDisplayText());

        // bitmap stays null unless payer information is shown, and the subtext is cleared on every
        // bind.
        Bitmap bitmap = null;
        setSubDisplayText(null);

        // decode the payer logo when payer info should be shown
        CareEverywhereInformation careEverywhereInformation = feedItem.getCareEverywhereInformation();
        if (careEverywhereInformation != null && careEverywhereInformation.shouldShowPayerInfo()) {
            byte[] payerLogoByteArray = careEverywhereInformation.getPayerLogoData();
            // BitmapFactory returns null when the bytes are not a decodable image.
            bitmap = BitmapFactory.decodeByteArray(payerLogoByteArray, 0, payerLogoByteArray.length);
        }

        IImageDataSource icon = feedItem.getIcon(getContext());
        // For topic 99 with payer information, the decoded payer logo replaces the item's own icon
        // on the left.
        if (feedItem.getTopicId() == 99 && careEverywhereInformation != null && careEverywhereInformation.shouldShowPayerInfo()){
            setFeedIconImageView(new BitmapDrawable(getResources(), bitmap));
        }
        else {
            setFeedIconImageView(icon);
        }

        // Set after the main icon because the sub icon step reads the container's visibility.
        setSubIconImageView(feedItem.getSubicon(getContext()));

        // In organization-logo mode, topic 99 hides the top-right image, payer information shows
        // the circular payer logo, and otherwise the organization portrait is loaded. Outside that
        // mode a gray resource is shown. Wherever the image is shown, a click opens the popup;
        // with no information it is hidden.
        if (careEverywhereInformation != null) {
            final PEOrganizationInfo orgInfo = new PEOrganizationInfo(careEverywhereInformation);
            OnClickListener onTopRightClick = (v) -> onOrgInfoClicked(careEverywhereInformation, v);

            if (ImageLoader.shouldUseOrgLogo(ContextProvider.getInstance().getOrganizationContext())) {
                if (feedItem.getTopicId() == 99) {
                    hideTopRight();
                } else if (careEverywhereInformation.shouldShowPayerInfo()) {
                    showTopRightPortrait(bitmap, onTopRightClick);
                } else {
                    // Resource 0 clears any earlier image and sets visibility and the listener
                    // before ImageLoader fills the view with the portrait.
                    showTopRightResource(0, onTopRightClick);
                    // load the organization logo into the top right view
                    ImageLoader.loadCircularPortrait(getContext(), orgInfo, topRightView);
                }
            } else {
                showTopRightResource(R.drawable.care_everywhere_gray, onTopRightClick);
            }
        } else {
            // if no external info is provided, hide the top right image
            hideTopRight();
        }
    }

    /**
     * Sets the display text and subtext
     * @param displayText Display text source, shown in a medium typeface
     * @param subDisplayText Subdisplay text source
     */
    public void setDisplayAndSubtext(String displayText, String subDisplayText) {
        // A new medium sans-serif typeface is created on each call.
        Typeface tf = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        applyDisplayText(displayText, tf);
        setSubDisplayText(subDisplayText);
    }

    public TextView getDisplayStringTextView() {
        return titleTextView;
    }

    public TextView getSubtextTextView() {
        return subTextView;
    }

    /**
     * May be null, for example after resource 0 was set and before a portrait has been loaded.
     */
    public Drawable getTopRightDrawable() {
        return topRightView.getDrawable();
    }

    public void showTopRightResource(int resId, OnClickListener onClick) {
        topRightView.setVisibility(VISIBLE);
        topRightView.setImageResource(resId);
        topRightView.setOnClickListener(onClick);
    }

    /**
     * The portrait is drawn as a CircularBitmapDrawable over the core default portrait background
     * colour.
     */
    public void showTopRightPortrait(Bitmap portrait, OnClickListener onClick) {
        int backgroundColor = getContext().getResources().getColor(com.brivitra.patientengagement.core.R.color.wp_portrait_default_background);
        CircularBitmapDrawable circularPortrait = new CircularBitmapDrawable(getContext(), portrait, ' ', backgroundColor, 1);

        topRightView.setVisibility(VISIBLE);
        topRightView.setImageDrawable(circularPortrait);
        topRightView.setOnClickListener(onClick);
    }

    /**
     * Shows an H2G popup given an organization info object
     * @param context Context to use for resources
     * @param orgInfo Info about the organization, used to fill the popup
     */
    public void showH2GPopup(Context context, PEOrganizationInfo orgInfo) {
        // The popup takes a list, here with a single entry.
        List<PEOrganizationInfo> list = new ArrayList<>();
        list.add(orgInfo);

        DialogFragment fragment = H2GDataSourceFragment.newInstanceWithUpToDate(list,
                context.getResources().getString(R.string.wp_home_information_from),
                true, false);

        // Nothing is shown when the context is not a FragmentActivity, since no fragment manager
        // is available then.
        FragmentManager fragmentManager = null;
        if (context instanceof FragmentActivity) {
            fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }
        if (fragmentManager != null) {
            fragment.show(fragmentManager, "h2g2_pop_up");
        }
    }

    public void setDisplayText(String displayString) {
        applyDisplayText(displayString, null);
    }

    /**
     * Uses the medium typeface and also clears and hides any subtext, because the subtext argument
     * is passed as null.
     */
    public void setSemiBoldText(String displayText) {
        setDisplayAndSubtext(displayText, null);
    }

    /**
     * SUCCESS and WARNING take their background colours from the organization theme; NEUTRAL, and
     * any other value, clears the background. In every case the padding is reset to the general
     * margin on all four sides.
     */
    public void setStyle(HeaderStyle feedTitleStyle) {
        IPETheme theme = ContextProvider.getInstance().getOrganizationContext().getOrganization().getTheme();

        switch (feedTitleStyle) {
            case SUCCESS:
                this.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR));
                break;
            case WARNING:
                this.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
                break;
            case NEUTRAL:
            default:
                // No specific background color, clear the background
                this.setBackground(null);
                break;
        }

        int padding = this.getContext().getResources().getDimensionPixelSize(R.dimen.wp_general_margin);
        this.setPadding(padding, padding, padding, padding);
    }
}

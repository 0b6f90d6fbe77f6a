package com.brivitra.patientengagement.mychartnow.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.mychartnow.R;

/**
 * A custom view class for a switcher item. A mixture of a {@link TextView}, {@link ImageView}, and
 * a badge on top of it.
 */
public class NowSwitcherItemView extends ConstraintLayout {
    private final TextView labelView;
    private final TextView badgeView;
    private final ImageView imageView;
    private final View underlineView;
    /**
     * Resolved once at construction; selectedColor may be replaced by the organization's branded
     * color.
     */
    private @ColorInt final int unselectedColor;
    private @ColorInt int selectedColor;
    private IMyChartNowComponentAPI.MyChartNowSwitcherContext switcherContext;

    //region Constructor
    public NowSwitcherItemView(Context context) {
        this(context, null);
    }

    public NowSwitcherItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NowSwitcherItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        View root = LayoutInflater.from(context).inflate(R.layout.wp_mychart_now_switcher_item, this, true);
        labelView = root.findViewById(R.id.buttonLabel);
        badgeView = root.findViewById(R.id.buttonBadge);
        imageView = root.findViewById(R.id.buttonImage);
        underlineView = root.findViewById(R.id.underlineView);
        unselectedColor = context.getResources().getColor(R.color.wp_TabBarItemColor);
        // Black is the fallback when no current organization or theme is available.
        selectedColor = Color.BLACK;
        OrganizationContext currentOrgContext = ContextProvider.getInstance().getOrganizationContext();
        if (currentOrgContext != null && currentOrgContext.getOrganization() != null && currentOrgContext.getOrganization().getTheme() != null) {
            selectedColor = currentOrgContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR);
        }

        // defaults
        underlineView.setAlpha(0);
        // The underline always uses selectedColor; selection only changes its alpha, starting
        // hidden at 0.
        underlineView.setBackgroundColor(selectedColor);
        labelView.setTextColor(unselectedColor);
        imageView.setColorFilter(unselectedColor);
        // Called after each label or badge change so accessibility text stays in sync.
        updateContentDescription();
    }
    //endregion

    //region Public Methods

    /**
     * Sets the label of the tab.
     * @param resourceId The resource id of the string to set the label to.
     */
    public void setLabel(@StringRes int resourceId) {
        labelView.setText(resourceId);
        updateContentDescription();
    }

    /**
     * Sets the label of the tab.
     * @param text The string to set the tab label to.
     */
    public void setLabel(CharSequence text) {
        labelView.setText(text);
        updateContentDescription();
    }

    /**
     * Sets the tab image to the drawable with the specified resource ID
     * @param resourceId The resource id of the drawable to use as the image.
     */
    public void setImage(int resourceId) {
        imageView.setImageResource(resourceId);
    }

    /**
     * Sets the underline value of the tab
     * @param selected True if the item is selected, false if not.
     * @param animate True if there should be an animation, false for no animation.
     */
    public void setSelectedState(boolean selected, boolean animate) {
        // set the selected state
        super.setSelected(selected);

        // get current state's values to animate from
        float currentAlpha = underlineView.getAlpha();
        float targetAlpha = selected ? 1 : 0; // target the view to be solid if it's selected

        // The label's current text color is the start of both the text and the icon tint
        // animation, keeping them in step even mid-animation.
        @ColorInt int currentColor = labelView.getCurrentTextColor();
        @ColorInt int targetColor = selected ? selectedColor : unselectedColor;

        if (animate) {
            // the item should have color and alpha changes animated
            AnimatorSet animatorSet = new AnimatorSet();
            // Animating by property name relies on the setColorFilter(int) and setTextColor(int)
            // setters being found by reflection.
            ObjectAnimator filterAnimator = ObjectAnimator.ofArgb(imageView, "colorFilter", currentColor, targetColor);
            ObjectAnimator textColorAnimator = ObjectAnimator.ofArgb(labelView, "textColor", currentColor, targetColor);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(underlineView, "alpha", currentAlpha, targetAlpha);
            animatorSet.playTogether(filterAnimator, textColorAnimator, alphaAnimator);
            // All three changes run together over 500 ms at a constant rate.
            animatorSet.setDuration(500);
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.start();
        } else {
            // the item should just be updated with color and alpha values
            underlineView.setAlpha(targetAlpha);

            imageView.setColorFilter(targetColor);
            labelView.setTextColor(targetColor);
        }
    }

    /**
     * Sets a count to display in the badge.
     *
     * @param badge the value to display.  This should be less than or equal to zero for cases where the
     * badge should not be displayed.
     */
    public void setBadgeCount(int badge) {
        // Zero and negative counts hide the badge and clear its text, so the content description
        // falls back to the label alone.
        if (badge > 0) {
            badgeView.setText(String.valueOf(badge));
            badgeView.setVisibility(VISIBLE);
        } else {
            badgeView.setText("");
            badgeView.setVisibility(GONE);
        }
        updateContentDescription();
    }

    /**
     * @return gets the switcher context that this switcher item was built from
     */
    public IMyChartNowComponentAPI.MyChartNowSwitcherContext getSwitcherContext() {
        return switcherContext;
    }

    /**
     * Sets the switcher context that this switcher item was built from
     */
    public void setSwitcherContext(IMyChartNowComponentAPI.MyChartNowSwitcherContext switcherContext) {
        this.switcherContext = switcherContext;
    }
    //endregion

    //region Private Methods

    /**
     * Updates the accessibility content description for this view
     */
    private void updateContentDescription() {
        String label = labelView.getText().toString();
        Context context = getContext();
        // A hidden badge, or no context to format the string, gives a description of just the
        // label.
        if (badgeView.getVisibility() == GONE || context == null) {
            setContentDescription(label);
        } else {
            // With a visible badge the description combines the label and the badge count text.
            setContentDescription(context.getString(R.string.wp_now_tab_acc_label, label, badgeView.getText()));
        }
    }
    //endregion
}

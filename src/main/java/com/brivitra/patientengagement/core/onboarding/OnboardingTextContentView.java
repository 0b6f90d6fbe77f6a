/*
 * Scrollable title and description block used by onboarding pages. It inflates its own inner
 * scroll view. Pages set the two texts and tint the title from the theme, and can move
 * accessibility focus to the title after a delay.
 */
package com.brivitra.patientengagement.core.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.IPETheme;

public class OnboardingTextContentView extends ScrollView {
    private ScrollView contentView;
    private TextView titleView;
    private TextView descriptionView;

    public OnboardingTextContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OnboardingTextContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void applyTheme(IPETheme theme) {
        // Only the title color comes from the theme; the description keeps its layout color.
        titleView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
    }

    private void focusTitle() {
        titleView.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
    }

    private void initViews(){
        contentView = (ScrollView) LayoutInflater.from(getContext()).inflate(R.layout.wp_core_onboarding_text_content, null);
        addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        titleView = (TextView) contentView.findViewById(R.id.wp_title_text_view);
        descriptionView = (TextView) contentView.findViewById(R.id.wp_description_text_view);
    }

    public void requestTitleFocus() {
        // The 500 ms delay lets the page settle before accessibility focus is requested; each call
        // posts its own delayed action.
        titleView.postDelayed(() -> focusTitle(), 500);
    }

    public void setContent(String title, String description) {
        titleView.setText(title);
        descriptionView.setText(description);
    }
}

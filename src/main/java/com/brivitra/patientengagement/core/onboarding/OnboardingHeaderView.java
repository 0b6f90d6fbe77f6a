/*
 * Header strip for onboarding screens that shows an organization logo and a skip button. The
 * constructors inflate the layout and wire the skip click. bind then stores the user context and
 * listener and applies branding and text, so skip taps reach no one until bind has run. Branding
 * asks the organization for its logo asynchronously and either shows the themed bitmap or hides
 * the image view on failure. Page fragments call requestSkipFocus and isSkipHidden to decide where
 * accessibility focus lands.
 */
package com.brivitra.patientengagement.core.onboarding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.BitmapUtil;

public class OnboardingHeaderView extends LinearLayout {
    private FrameLayout headerLayout;
    private TextView skipButton;
    private ImageView logoView;

    private UserContext userContext;
    private IOnboardingHeaderListener listener;

    public OnboardingHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OnboardingHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Resets the skip button to white text on a transparent background first, so that styling
     * holds even when the method exits early for lack of an organization. The logo is requested
     * only when the component API under its key exists and reports auto-login disabled.
     */
    private void updateBranding() {
        skipButton.setTextColor(this.getResources().getColor(R.color.wp_White));
        skipButton.setBackgroundColor(Color.TRANSPARENT);
        if (userContext == null || userContext.getOrganization() == null) {
            return;
        }

        IMyChartRefComponentAPI IMyChartRefComponentAPI = (IMyChartRefComponentAPI) ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (IMyChartRefComponentAPI == null || IMyChartRefComponentAPI.isAutoLoginEnabled()) {
            return;
        }
        userContext.getOrganization().getBrandLogo(this.getContext(), new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable drawable, IImageDataSource source) {
                // Merges the loaded bitmap with the organization theme before it is shown.
                Bitmap logoBitmap = BitmapUtil.addNavigationLogo(drawable.getBitmap(), userContext.getOrganization().getTheme(), getContext());
                logoView.setImageBitmap(logoBitmap);
            }

            @Override
            public void onImageLoadFailed(IImageDataSource source) {
                // INVISIBLE rather than GONE keeps the logo's space reserved, so the header layout
                // does not shift.
                logoView.setVisibility(INVISIBLE);
            }
        }, false);
    }

    /**
     * Skip taps before bind, or after a null listener was bound, are dropped.
     */
    private void notifySkipListener(){
        if (listener == null) {
            return;
        }

        listener.onSkip();
    }

    private void updateSkipText(){
        skipButton.setText(R.string.wp_core_onboarding_skip);
    }

    private void initViews(){
        // The layout is inflated with a null parent, so its root layout params are ignored and the
        // explicit MATCH_PARENT width and WRAP_CONTENT height below apply instead.
        headerLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.wp_core_onboarding_header, null);
        addView(headerLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        skipButton = (TextView) headerLayout.findViewById(R.id.wp_skip_button);
        logoView = (ImageView) headerLayout.findViewById(R.id.wp_logo_view);

        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifySkipListener();
            }
        });
    }

    public void requestSkipFocus() {
        if (skipButton != null) {
            skipButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /**
     * Returns false when the skip view is missing, so callers treat it as shown; returns true for
     * both INVISIBLE and GONE.
     */
    public boolean isSkipHidden() {
        return skipButton != null && skipButton.getVisibility() != VISIBLE;
    }

    /**
     * Calling bind again rebinds and re-applies branding, which requests the logo once more.
     */
    public void bind(UserContext userContext, IOnboardingHeaderListener listener) {
        this.userContext = userContext;
        this.listener = listener;

        updateBranding();
        updateSkipText();
    }
}

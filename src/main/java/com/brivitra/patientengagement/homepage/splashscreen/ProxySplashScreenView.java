/*
 * Shows a full-screen, theme-colored selection screen with a header, a list of people supplied by
 * ProxySplashScreenSelectionView, and a row holding a "remember" switch. setUp stores the user
 * context and listener, then runs applyBranding, which binds the child views on its first run and
 * styles them. Every other method relies on those bound fields, so setUp with a non-null context
 * must come first. When the list reports a pick, onPersonSelected may save it and lays a copy of
 * the picked item over the same spot. animateProxyToHeader then moves that copy while the remember
 * row fades and the header's collapse value runs from 1 to 0, and the listener hears about the
 * pick only when the move ends.
 */
package com.brivitra.patientengagement.homepage.splashscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.HeaderLayoutUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.SelectedPersonUtil;
import com.brivitra.patientengagement.homepage.header.HeaderView;

/**
 * Custom view used to display the proxy selection splash screen.
 */
public class ProxySplashScreenView extends FrameLayout implements ProxySplashScreenSelectionView.SelectionListener {

    /**
     * Receives the pick once the move animation ends. If it is null, a remembered pick is still
     * saved, but no callback runs.
     */
    private SplashScreenListener listener;
    private UserContext userContext;
    private HeaderView headerView;
    private ProxySplashScreenSelectionView selectionView;
    /**
     * Tapping anywhere in this row toggles the switch, and the row fades out once a pick is made.
     */
    private View rememberContainer;
    private Switch rememberSwitch;
    private TextView rememberDescription;

    /**
     * Phase lengths are fractions of the animation's interpolated time, not of wall time: the
     * first three steps take 0.1 each and the touch-down step takes the remaining 0.7. Because the
     * interpolator accelerates, interpolated time 0.1 is reached only after about 95 of the 300
     * ms.
     */
    private static final float ANIMATION_TOTAL_TIME = 1f;
    private static final float ANIMATION_FIRST_TIME = 0.1f * ANIMATION_TOTAL_TIME;
    private static final float ANIMATION_SECOND_TIME = 0.1f * ANIMATION_TOTAL_TIME;
    private static final float ANIMATION_THIRD_TIME = 0.1f * ANIMATION_TOTAL_TIME;
    private static final long ANIMATION_MAX_LENGTH = 300L;

    public ProxySplashScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProxySplashScreenView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * When user is null nothing is styled, because applyBranding returns early and the child views
     * stay unbound.
     */
    public void setUp(UserContext user, SplashScreenListener listener) {
        this.userContext = user;
        this.listener = listener;
        applyBranding();
    }

    /**
     * Keeps the list below the header using the offset from computeHeaderOffset. The views must
     * already be bound, or selectionView is null.
     */
    public void updateSelectionOffset() {
        selectionView.setTopMargin(computeHeaderOffset());
    }

    /**
     * Linear blend, truncated toward zero by the int cast: amount 0.5 from 100 to 400 gives 250.
     * Amounts outside 0..1 extrapolate past the ends.
     */
    protected static int interpolate(float amount, int start, int end) {
        return (int) (start + (end - start) * amount);
    }

    // Moves a copy of the selected item in three short steps toward the header image, then shrinks it onto the image
    private void animateProxyToHeader(final IPEPerson person, final View origin, final View targetMoving, final View targetConstant) {
        // Both positions are relative to this view and in start/top terms, so they serve directly
        // as margins for the copy, which sits in this FrameLayout.
        final int[] startArgs = computeRelativePosition(this, origin);
        final int[] endArgs = computeRelativePosition(this, headerView.getPatientImage());
        final int[] targetSize =  new int[2];
        targetSize[0] = origin.getWidth();
        // The header image's width is the final size for both width and height of the copy's
        // image, which starts from the origin's width.
        targetSize[1] = headerView.getPatientImage().getMeasuredWidth();
        Animation translateAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)targetMoving.getLayoutParams();
                // Each branch rescales interpolatedTime to a local 0..1 for its phase. Steps one
                // to three each cover a third of the horizontal distance, and steps two and three
                // each cover an eighth of the vertical drop. For example, at 0.15 the local time
                // is 0.5, so the horizontal fraction is 0.5/3 + 1/3 = 0.5 and the vertical
                // fraction is 0.5/8.
                if (interpolatedTime < ANIMATION_FIRST_TIME) {
                    interpolatedTime /= ANIMATION_FIRST_TIME / ANIMATION_TOTAL_TIME;
                    params.setMarginStart(interpolate((interpolatedTime / 3f), startArgs[0], endArgs[0]));
                    params.topMargin = startArgs[1];
                } else if (interpolatedTime < ANIMATION_FIRST_TIME + ANIMATION_SECOND_TIME) {
                    interpolatedTime = (interpolatedTime - ANIMATION_FIRST_TIME) /
                            (ANIMATION_SECOND_TIME) * ANIMATION_TOTAL_TIME;
                    params.setMarginStart(interpolate((interpolatedTime / 3f) + 1f/3f, startArgs[0], endArgs[0]));
                    params.topMargin = interpolate((interpolatedTime / 8f), startArgs[1], endArgs[1]);
                } else if (interpolatedTime < ANIMATION_FIRST_TIME + ANIMATION_SECOND_TIME + ANIMATION_THIRD_TIME) {
                    interpolatedTime = (interpolatedTime - (ANIMATION_FIRST_TIME + ANIMATION_SECOND_TIME)) /
                            (ANIMATION_THIRD_TIME) * ANIMATION_TOTAL_TIME;
                    params.setMarginStart(interpolate((interpolatedTime / 3f) + 2f/3f, startArgs[0], endArgs[0]));
                    params.topMargin = interpolate((interpolatedTime / 8f) + 1f/8f, startArgs[1], endArgs[1]);
                } else { //Touches down at notch of header
                    interpolatedTime = (interpolatedTime - (ANIMATION_FIRST_TIME + ANIMATION_SECOND_TIME + ANIMATION_THIRD_TIME)) /
                            (ANIMATION_TOTAL_TIME - (ANIMATION_FIRST_TIME + ANIMATION_SECOND_TIME + ANIMATION_THIRD_TIME));
                    params.setMarginStart(endArgs[0]);
                    params.topMargin = interpolate((interpolatedTime * 6f / 8f) + 2f/8f, startArgs[1], endArgs[1]);
                    params.width = interpolate(interpolatedTime, targetSize[0], targetSize[1]);
                    // The cast to RelativeLayout params holds only while targetConstant's parent
                    // in the inflated item is a RelativeLayout.
                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)targetConstant.getLayoutParams();
                    params1.width = interpolate(interpolatedTime, targetSize[0], targetSize[1]);
                    params1.height = interpolate(interpolatedTime, targetSize[0], targetSize[1]);
                    targetConstant.setLayoutParams(params1);
                }
                // Reassigning the params each frame requests a new layout pass, so the changed
                // margins take effect.
                targetMoving.setLayoutParams(params);
            }
        };
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both callbacks run back to back, onProxySelected first, and only after the copy
                // has landed.
                if (listener != null) {
                    listener.onProxySelected(person);
                    listener.onSelectionComplete();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The accelerating interpolator squares the elapsed fraction before applyTransformation
        // sees it, so the early steps are slow and the touch-down is fast.
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setDuration(ANIMATION_MAX_LENGTH);
        targetMoving.startAnimation(translateAnimation);
    }

    private int computeHeaderOffset() {
        return headerView.getTopBarHeight() + HeaderLayoutUtil.getMenuButtonSize(getContext()) + HeaderLayoutUtil.getGeneralMargin(getContext());
    }

    /**
     * Returns the child's position inside the parent as {start, top}, worked out from screen
     * coordinates, so both views must be attached and laid out. Under right-to-left layouts, start
     * is measured from the parent's right edge to the child's right edge. For a 1000-wide parent
     * at x 0 and a 100-wide child at x 200, right-to-left gives 700 and left-to-right gives 200.
     */
    private int[] computeRelativePosition(View parent, View child) {
        int[] retVal = new int[2];
        int[] parentPos = new int[2];
        int[] childPos = new int[2];
        parent.getLocationOnScreen(parentPos);
        child.getLocationOnScreen(childPos);
        if (getContext().getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            retVal[0] = parent.getWidth() - (childPos[0] - parentPos[0] + child.getWidth());
            retVal[1] = childPos[1] - parentPos[1];
        } else {
            retVal[0] = childPos[0] - parentPos[0];
            retVal[1] = childPos[1] - parentPos[1];
        }
        return retVal;
    }

    private void bindViews() {
        headerView = (HeaderView) findViewById(R.id.wp_plain_header);
        selectionView = (ProxySplashScreenSelectionView) findViewById(R.id.wp_splash_screen_selection);
        rememberContainer = findViewById(R.id.wp_remember_container);
        rememberSwitch = (Switch) findViewById(R.id.wp_remember_switch);
        rememberDescription = (TextView)findViewById(R.id.wp_remember_description);

        // Consumes every touch that reaches this view itself, so taps on empty areas do not fall
        // through to views behind the splash screen.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    private void applyBranding() {
        if (userContext == null) {
            return;
        }
        // Binding happens only on the first call, and later calls reuse the same view references.
        if (headerView == null) {
            bindViews();
        }
        IPETheme theme = userContext.getOrganization().getTheme();
        setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        headerView.bindContext(userContext, null);
        headerView.setBackgroundCollapseHeightOverride(0);
        headerView.setHeaderControlsInvisible(true, false);
        // Collapse 1 is the starting value that onPersonSelected animates down to 0.
        headerView.applyCollapse(1f);
        selectionView.setData(userContext, this);
        updateSelectionOffset();
        int brandedColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
        // Alpha 37 of 255 gives roughly a 15% wash of the branded color behind the row.
        rememberContainer.setBackgroundColor(Color.argb(37, Color.red(brandedColor), Color.green(brandedColor), Color.blue(brandedColor)));
        rememberContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                rememberSwitch.setChecked(!rememberSwitch.isChecked());
            }
        });
        Drawable thumb = rememberSwitch.getThumbDrawable();
        // A ColorStateList takes the first state set that matches. The empty set matches anything,
        // so it must stay last, or the checked color would never show.
        int[][] states = {{android.R.attr.state_checked}, {}};
        int[] colors = {brandedColor, getContext().getResources().getColor(R.color.wp_Grey)};
        DrawableCompat.setTintList(thumb, new ColorStateList(states, colors));
        Drawable track = rememberSwitch.getTrackDrawable();
        int[][] states2 = {{android.R.attr.state_checked}, {}};
        // The checked track uses the branded color at alpha 204, which is 80% of 255.
        int[] colors2 = {Color.argb((int)(255f * 0.8f), Color.red(brandedColor), Color.green(brandedColor), Color.blue(brandedColor)), getContext().getResources().getColor(R.color.wp_Grey)};
        DrawableCompat.setTintList(track, new ColorStateList(states2, colors2));
        // Screen readers reach the switch after the list's subtitle label instead of in layout
        // order.
        ViewCompat.setAccessibilityDelegate(rememberSwitch, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setTraversalAfter(selectionView.getSubtitleLabel());
            }
        });
        // Screen readers announce the switch's own description followed by the row's description
        // text, joined with a comma.
        String description = rememberSwitch.getContentDescription().toString() + "," + rememberDescription.getText().toString();
        rememberSwitch.setContentDescription(description);
    }

    @Override
    public void onPersonSelected(IPEPerson person, View view) {
        // The choice is saved before any animation starts, so it is kept even when the listener is
        // null.
        if (rememberSwitch.isChecked()) {
            SelectedPersonUtil.setSelectedPerson(userContext, person);
        }
        // With no parent given, the item layout's root params are dropped, and the explicit
        // wrap-content params below place the copy instead.
        View identicalView = LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_proxy_splash_screen_selection_item_view, null, false);
        ProxySplashScreenSelectionView.SelectionItemHolder holder = new ProxySplashScreenSelectionView.SelectionItemHolder(identicalView);
        holder.bind(person);
        holder.hideNameLabel();
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int[] offsetXY = computeRelativePosition(ProxySplashScreenView.this,  view);
        params.setMarginStart(offsetXY[0]);
        params.topMargin = offsetXY[1];
        // Added last, the copy draws above the list at the tapped item's exact position.
        addView(identicalView, params);

        animateProxyToHeader(person, view, identicalView, holder.getPersonImage());
        // Stops the switch from being toggled while the transition runs.
        rememberSwitch.setEnabled(false);
        ObjectAnimator fade = ObjectAnimator.ofFloat(rememberContainer, "alpha", 1f, 0f);
        fade.setDuration(250L);
        fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rememberContainer.setVisibility(INVISIBLE);
            }
        });
        // ObjectAnimator drives this property through a setCollapse(float) setter on the header,
        // which it looks up by name.
        ObjectAnimator collapse = ObjectAnimator.ofFloat(headerView, "collapse", 1f, 0f);
        collapse.setInterpolator(new DecelerateInterpolator());
        collapse.setDuration(300L);
        AnimatorSet set = new AnimatorSet();
        // The 250 ms fade and the 300 ms collapse start together, alongside the 300 ms move.
        set.playTogether(fade, collapse);
        set.start();
    }


    public interface SplashScreenListener {
        /**
         * Called when a person is selected, once the animation to the header image completes.
         * @param person The selected person
         */
        void onProxySelected(IPEPerson person);

        /**
         * Called after the transition to the person image in the header completes
         */
        void onSelectionComplete();
    }
}

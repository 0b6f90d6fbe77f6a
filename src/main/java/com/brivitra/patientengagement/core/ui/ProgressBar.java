/*
 * Draws a horizontal bar whose filled share is set by LinearLayout weights. A progress view and a
 * filler view share the row, with weights kept summing to 1, and a background view shows behind
 * them. setCompletionPercentage clamps its input to 0..1 and animates the progress weight from its
 * current value to the new one through a wrapper exposing a weight property to ObjectAnimator.
 * updateColors then sets the fill and background colors, dimming the background at zero.
 */
package com.brivitra.patientengagement.core.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.core.content.res.ResourcesCompat;

import com.brivitra.patientengagement.core.R;

/**
 * Represents a progress bar style UI element to show a percentage value with a filled bar.
 */

public class ProgressBar extends FrameLayout {
    private View backgroundView;

    private View progressView;
    /**
     * ObjectAnimator drives this wrapper's "weight" property, so the progress and filler views
     * always change together.
     */
    private ViewWeightAnimationWrapper weightWrapper;

    // Percentage of the progress view compared to the background view (which represents 100%)
    private float percentage;

    // Define Colors
    private int backgroundBarColor = Color.rgb(0,128,255);
    /**
     * By default the fill and the background are the same color.
     */
    private int completionBarColor = Color.rgb(0,128,255);
    // This is the color to show when the percentage is zero
    private int emptyBarColor = Color.rgb(196,196,196);

    //Setters to set properties of progress bar programmatically
    public void setBackgroundBarColor(int backgroundBarColor) {
        this.backgroundBarColor = backgroundBarColor;
        updateColors();
    }

    public void setCompletionBarColor(int completionBarColor) {
        this.completionBarColor = completionBarColor;
        updateColors();
    }

    public void setEmptyBarColor(int emptyBarColor) {
        this.emptyBarColor = emptyBarColor;
        updateColors();
    }

    //Allows animation on LinearLayout weights
    private class ViewWeightAnimationWrapper {
        private View progressView;
        private View fillerView;
        public ViewWeightAnimationWrapper(View progressView, View fillerView) {
            // Weights mean something only under a LinearLayout, so other parents are rejected at
            // construction time.
            if(!(progressView.getLayoutParams() instanceof LinearLayout.LayoutParams)
                || !(fillerView.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
                throw new IllegalArgumentException("The view should have LinearLayout as a parent");
            }

            this.progressView = progressView;
            this.fillerView = fillerView;
        }

        public float getWeight() {
            return ((LinearLayout.LayoutParams)progressView.getLayoutParams()).weight;
        }

        @Keep
        public void setWeight(float weight) {
            LinearLayout.LayoutParams progressParams = (LinearLayout.LayoutParams)progressView.getLayoutParams();
            LinearLayout.LayoutParams fillerParams = (LinearLayout.LayoutParams)fillerView.getLayoutParams();

            // An unchanged weight returns early, skipping a needless layout pass.
            if(progressParams.weight == weight) {
                return;
            }

            progressParams.weight = weight;
            // The filler takes the rest, so a weight of 0.3 gives the filler 0.7 and the two still
            // sum to 1.
            fillerParams.weight = 1 - weight;
            // Layout params are changed in place, so the parent must be asked to lay out again for
            // the new weights to show.
            progressView.getParent().requestLayout();
        }

    }

    private void updateColors() {
        // The constructor installs mutated copies of the shared drawable, so these casts target
        // this bar's own instances and recoloring leaves other users of the resource alone.
        GradientDrawable progress = (GradientDrawable)progressView.getBackground();
        GradientDrawable background = (GradientDrawable)backgroundView.getBackground();

        progress.setColor(completionBarColor);
        // At exactly zero the background turns the empty color at alpha 128, about half opacity;
        // any other value restores full opacity with the background color.
        if(percentage == 0) {
            background.setColor(emptyBarColor);
            background.setAlpha(128);
        } else {
            background.setColor(backgroundBarColor);
            background.setAlpha(255);
        }
    }

    /**
     * Call this to animate the progress bar
     */
    public void animateProgress(){
        AnimatorSet animatorSet = new AnimatorSet();

        // Starting from the current weight lets a new call continue from wherever the bar is, even
        // mid-animation.
        ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(weightWrapper, "weight", weightWrapper.getWeight(), percentage);
        // A full bar animates in 300 ms through an AnimatorSet; any other value takes 500 ms on
        // the animator alone.
        if (percentage == 1.0){
            progressAnimator.setDuration(300);
            animatorSet.play(progressAnimator);
            animatorSet.start();
            Log.e("AnimationStarted", String.valueOf(percentage));
        }
        else{
            progressAnimator.setDuration(500);
            progressAnimator.start();
            Log.e("AnimationStarted", String.valueOf(percentage));
        }

        // Colors switch to the target state at once, at the start of the animation, not when it
        // finishes.
        updateColors();
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context,attrs);
        inflate(context,R.layout.wp_progress_bar_layout, this);

        progressView = findViewById(R.id.wp_progress_bar_progress_view);
        weightWrapper = new ViewWeightAnimationWrapper(progressView, findViewById(R.id.wp_progress_bar_filler_view));

        backgroundView = findViewById(R.id.wp_progress_bar_background_view);

        backgroundView.setBackground(ResourcesCompat.getDrawable(context.getResources(),R.drawable.wp_progress_bar, null).mutate());
        progressView.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.wp_progress_bar, null).mutate());
        // Starts at zero, but no colors are applied until the first setCompletionPercentage or
        // color setter call.
        percentage = 0;
    }

    /**
     * Sets the percentage to be shown
     * @param percentage The new percentage to be shown.
     */
    public void setCompletionPercentage(float percentage) {
        // NaN and negatives become 0, and anything over 1 becomes 1, so 1.4 gives 1 and -0.2 gives
        // 0.
        if(Double.isNaN(percentage) || percentage < 0) {
            this.percentage = 0;
        } else if(percentage > 1) {
            this.percentage = 1;
        } else {
            this.percentage = percentage;
        }
        // Each call animates even when the value is unchanged; setWeight then returns early on
        // every frame whose weight is unchanged.
        animateProgress();
    }
}

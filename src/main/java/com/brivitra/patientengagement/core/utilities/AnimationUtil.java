/*
 * Fades views in and out by loading appear and disappear animation resources and scheduling them
 * after a delay. A view tag records which animation resource was last started. The shared
 * startAnimation reads that tag, the view's current animation and its visibility to decide whether
 * to start a new animation. Listeners set the final visibility and clear the tag when an animation
 * ends.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brivitra.patientengagement.core.R;

/**
 * A helper class for various animations
 */
public final class AnimationUtil {

    private AnimationUtil() {
    }

    private static void startAnimation(Context context, final View view, long delay, Animation.AnimationListener animationListener, int animationResource, int visibilityNeeded) {
        Animation animation = view.getAnimation();
        Integer animRes = (Integer) view.getTag(R.id.wp_ViewTagAnimationRes);
        // Starts a new animation when none is running and the view is not yet at the target
        // visibility, or when a different animation is tagged. For example, fadeOut during a
        // fade-in sees the appear tag and switches to disappear, while fadeIn on an idle, visible
        // view does nothing.
        if (((animation == null || animation.hasEnded()) && view.getVisibility() != visibilityNeeded) ||
                (animRes != null && !animRes.equals(animationResource))) {
            animation = AnimationUtils.loadAnimation(context, animationResource);
            animation.setAnimationListener(animationListener);
            view.clearAnimation();
            view.setTag(R.id.wp_ViewTagAnimationRes, animationResource);
            // Starts the animation the given delay after the current animation time.
            animation.setStartTime(AnimationUtils.currentAnimationTimeMillis() + delay);
            // setAnimation schedules rather than starts, so the animation begins at its start time
            // on a later draw.
            view.setAnimation(animation);
        }
    }

    public static void fadeIn(Context context, final View view, long delay) {
        // Clickability changes right away, before any delay runs out.
        view.setClickable(true);
        int animationResource = R.anim.wp_appear;
        startAnimation(context, view, delay, new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the tag only at the end means a fade-out requested during a fade-in
                // still sees a different tagged animation and restarts.
                view.setTag(R.id.wp_ViewTagAnimationRes, null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility flips only when the animation starts, so the view stays hidden during
                // the delay.
                view.setVisibility(View.VISIBLE);
            }
        }, animationResource, View.VISIBLE);
    }

    public static void fadeOut(Context context, final View view, long delay) {
        view.setClickable(false);
        int animationResource = R.anim.wp_disappear;
        startAnimation(context, view, delay, new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the view's layout space after the fade.
                view.setVisibility(View.INVISIBLE);
                view.setTag(R.id.wp_ViewTagAnimationRes, null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        }, animationResource, View.INVISIBLE);
    }

}

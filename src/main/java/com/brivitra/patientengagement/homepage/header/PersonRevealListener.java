/*
 * Reacts to the end of a view Animation by taking the copies made by HeaderView's static helpers
 * and fading both from alpha 0 to 1 together over 300 ms. It then hands them to a
 * RevealAnimatorListener, which shows the person in the header and removes the copies once the
 * fade completes. That listener reads headerView and person back through its owner reference.
 */
package com.brivitra.patientengagement.homepage.header;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.Animation;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

/**
 * An animation listener that, when the animation ends, makes clickable copies of the person image
 * and the menu button and fades them in.
 */
class PersonRevealListener implements Animation.AnimationListener {

    final HeaderView headerView;
    final IPEPerson person;
    /**
     * When false, the reveal runs without calling onPersonRevealStarted.
     */
    final boolean notifyListener;

    PersonRevealListener(HeaderView headerView, IPEPerson person, boolean notifyListener) {
        this.headerView = headerView;
        this.person = person;
        this.notifyListener = notifyListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // no-op
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        CollapsiblePersonImageView clickablePersonImage = HeaderView.copyPersonImage(headerView, person);
        CoreButton clickableMenuButton = HeaderView.copyMenuButton(headerView, person);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator showPersonAnimator = ObjectAnimator.ofFloat(clickablePersonImage, "alpha", 0, 1);
        ObjectAnimator showButtonAnimator = ObjectAnimator.ofFloat(clickableMenuButton, "alpha", 0, 1);
        // play().with() starts both fades at the same moment.
        animatorSet.play(showPersonAnimator).with(showButtonAnimator);
        animatorSet.setDuration(300);
        animatorSet.addListener(new RevealAnimatorListener(this, clickablePersonImage, clickableMenuButton));
        animatorSet.start();
        // The header listener is notified as soon as the fade starts, not when it finishes; the
        // null check covers headers that have no listener.
        if (notifyListener && HeaderView.getHeaderListener(headerView) != null) {
            HeaderView.getHeaderListener(headerView).onPersonRevealStarted();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // no-op
    }

}

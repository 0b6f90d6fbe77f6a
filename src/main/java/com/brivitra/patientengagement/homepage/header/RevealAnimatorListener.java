package com.brivitra.patientengagement.homepage.header;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

/**
 * An animator listener for the reveal.
 * When the fade-in ends, shows the person in the header and removes the temporary copies.
 */
class RevealAnimatorListener extends AnimatorListenerAdapter {
    /**
     * The owner supplies both the header and the person to show once the fade-in finishes.
     */
    final PersonRevealListener owner;
    final CollapsiblePersonImageView personImage;
    final CoreButton button;

    RevealAnimatorListener(PersonRevealListener owner, CollapsiblePersonImageView personImage, CoreButton button) {
        super();
        this.owner = owner;
        this.personImage = personImage;
        this.button = button;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The real header shows the person before the temporary copies are removed, so nothing
        // disappears in between.
        owner.headerView.showPerson(owner.person);
        ((ViewGroup) personImage.getParent()).removeView(personImage);
        ((ViewGroup) button.getParent()).removeView(button);
        owner.headerView.updateMenuAccessibility();
    }
}

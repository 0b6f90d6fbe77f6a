/*
 * Bottom bar of four buttons for an onboarding page: action, back, next and a how-to-video button.
 * The constructors inflate the layout and route each click through a private handler to the bound
 * IOnboardingNavigationListener; clicks before bind are ignored. bind gives back and play a
 * secondary neutral style and sets the default texts. The page then sets titles, the primary
 * button and visibility. Action and play can only be shown from here and back can only be hidden;
 * none of these calls is reversed by this class.
 */
package com.brivitra.patientengagement.core.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

public class OnboardingNavigationControlView extends LinearLayout {
    private CoreButton actionButton;
    private CoreButton backButton;
    private CoreButton nextButton;
    private CoreButton playButton;

    private UserContext userContext;
    private IOnboardingNavigationListener listener;

    public OnboardingNavigationControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OnboardingNavigationControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Only back and play get a fixed style; next and action keep their layout defaults until
     * setNextButtonStyle or setPrimaryButton changes them.
     */
    private void applyButtonStyles() {
        backButton.setPriority(ButtonPriority.SECONDARY);
        backButton.setTone(ButtonTone.NEUTRAL);
        playButton.setPriority(ButtonPriority.SECONDARY);
        playButton.setTone(ButtonTone.NEUTRAL);
    }

    private void onActionButtonClicked(View view) {
        notifyActionClicked();
    }

    private void onBackButtonClicked(View view) {
        notifyBackClicked();
    }

    private void onNextButtonClicked(View view) {
        notifyNextClicked();
    }

    private void onPlayButtonClicked(View view) {
        notifyPlayClicked();
    }

    /**
     * Each notify method drops the click while no listener is bound.
     */
    private void notifyActionClicked(){
        if (listener == null) {
            return;
        }

        listener.onActionClicked();
    }

    private void notifyBackClicked(){
        if (listener == null) {
            return;
        }

        listener.onBackClicked();
    }

    private void notifyNextClicked(){
        if (listener == null) {
            return;
        }

        listener.onNextClicked();
    }

    private void notifyPlayClicked(){
        if (listener == null) {
            return;
        }

        listener.onPlayVideoClicked();
    }

    /**
     * OnboardingPageFragment overwrites the next text with setNextTitle right after bind, so any
     * later bind would restore this default.
     */
    private void applyButtonTexts(){
        backButton.setText(R.string.wp_core_onboarding_back);
        nextButton.setText(R.string.wp_core_onboarding_next);
        playButton.setText(R.string.wp_core_onboarding_how_to_video);
    }

    private void initViews(){
        // Inflated with a null parent so the layout's own root params are ignored in favour of
        // MATCH_PARENT in both directions.
        LinearLayout loView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.wp_core_onboarding_navigation_control, null);
        addView(loView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        actionButton = (CoreButton) loView.findViewById(R.id.wp_action_button);
        backButton = (CoreButton) loView.findViewById(R.id.wp_back_button);
        nextButton = (CoreButton) loView.findViewById(R.id.wp_next_button);
        playButton = (CoreButton) loView.findViewById(R.id.wp_play_button);

        actionButton.setOnClickListener(v -> onActionButtonClicked(v));
        backButton.setOnClickListener(v -> onBackButtonClicked(v));
        nextButton.setOnClickListener(v -> onNextButtonClicked(v));
        playButton.setOnClickListener(v -> onPlayButtonClicked(v));
    }

    public void hideBackButton() {
        // Disabling as well as setting GONE keeps the button from taking clicks even if it is
        // later made visible again.
        backButton.setEnabled(false);
        backButton.setVisibility(GONE);
    }

    public void setNextButtonStyle(ButtonPriority priority, ButtonTone tone){
        nextButton.setPriority(priority);
        nextButton.setTone(tone);
    }

    public void bind(UserContext userContext, IOnboardingNavigationListener listener) {
        this.userContext = userContext;
        this.listener = listener;
        applyButtonStyles();
        applyButtonTexts();
    }

    public void showActionButton() {
        actionButton.setEnabled(true);
        actionButton.setVisibility(VISIBLE);
    }

    public void setActionTitle(String title) {
        actionButton.setText(title);
    }

    public void setNextTitle(String title) {
        nextButton.setText(title);
    }

    /**
     * Raises one button to PRIMARY without demoting the others. For example, ACTION promotes only
     * the action button, and next keeps whatever priority it had. NEXT falls to the default
     * branch, and a null argument throws NullPointerException from the switch.
     */
    public void setPrimaryButton(OnboardingNavButtonType nextPrimary) {
        switch (nextPrimary) {
            case ACTION:
                actionButton.setPriority(ButtonPriority.PRIMARY);
                break;
            case BACK:
                backButton.setPriority(ButtonPriority.PRIMARY);
                break;
            default:
                nextButton.setPriority(ButtonPriority.PRIMARY);
                break;
        }
    }

    public void showPlayButton() {
        playButton.setEnabled(true);
        playButton.setVisibility(VISIBLE);
    }

    /**
     * Names the button setPrimaryButton should promote; NEXT is handled by that method's default
     * branch.
     */
    public enum OnboardingNavButtonType {
        BACK,
        NEXT,
        ACTION
    }
}

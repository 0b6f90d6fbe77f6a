/*
 * Confirms a finished two-factor opt-in, opt-out or enrollment choice and sends the user's updated
 * opt-in status to the server once, when the fragment is first created. The workflow and user
 * context come from the arguments and drive every branch: title handling, subtitle and reminder
 * text, the icon, and the finish button's text and action. On start the subtitle receives delayed
 * accessibility focus and the icon pulses by scaling up and back down. Post-login workflows mark
 * the activity result as OK and use the brand background.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.TwoFactorWebServiceProvider;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.interfaces.IAuthenticationHost;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

/**
 *  A fragment which confirms the user's two-factor opt-in or opt-out choice.
 */
public class TwoFactorOptInConfirmationFragment extends Fragment {

    private TextView titleView;
    private ImageView checkImageView;
    private TextView subtitleView;
    private TextView reminderView;
    private CoreButton finishButton;

    /**
     * Each host is optional and stays null when the attached context does not implement its
     * interface.
     */
    private IComponentHost componentHost;
    private IAuthenticationHost callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }
        if (context instanceof IAuthenticationHost) {
            callback = (IAuthenticationHost) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The OK result is set before the request is sent and does not depend on its outcome; it
        // is set again on every recreation, since it comes ahead of the saved-state check.
        if (getActivity() != null && getTwoFactorWorkflow().isPostLoginWorkflow()) {
            getActivity().setResult(Activity.RESULT_OK);
        }

        //No need to resubmit on configuration change
        if (savedInstanceState != null) {
            return;
        }

        startOptInWorkflow();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The icon pulse starts 300 ms after each start, so returning to the fragment replays it.
        setAccessibilityFocus(subtitleView);
        checkImageView.postDelayed(this::scaleUpCheckImage, 300);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_two_factor_opt_in_confirmation_fragment, container, false);

        titleView = view.findViewById(R.id.wp_title_text_view);
        checkImageView = view.findViewById(R.id.wp_image_view);
        subtitleView = view.findViewById(R.id.wp_subtitle_text_view);
        reminderView = view.findViewById(R.id.wp_reminder_text_view);
        finishButton = view.findViewById(R.id.wp_finish_button);

        // Strings, the click listener and the theme are applied to the fresh views each time the
        // view is created.
        setViewStrings();
        setFinishClickListener();
        applyTheme(view);

        if (getTwoFactorWorkflow().isPostLoginWorkflow()){
            titleView.setVisibility(View.GONE);
        }

        // ENROLLMENT and OPT_OUT show the skipped icon; OPT_IN, UNKNOWN and any other workflow
        // show the check mark.
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.ENROLLMENT || getTwoFactorWorkflow() == TwoFactorWorkflow.OPT_OUT) {
            checkImageView.setImageResource(R.drawable.wp_two_factor_enrollment_skipped_icon);
        } else {
            checkImageView.setImageResource(R.drawable.wp_icon_circle_check);
        }

        return view;
    }

    /**
     * Only the root background is branded here, and only for post-login workflows with a user
     * context, organization and theme.
     */
    private void applyTheme(View rootView) {
        if (getUserContext() != null && getUserContext().getOrganization() != null) {
            IPETheme theme = getUserContext().getOrganization().getTheme();
            if (theme == null) {
                return;
            } else if  (getTwoFactorWorkflow().isPostLoginWorkflow()) {
                rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }
    }

    /**
     * Falls back to UNKNOWN for missing arguments, a missing key or a null value, so it never
     * returns null.
     */
    private TwoFactorWorkflow getTwoFactorWorkflow() {
        if (getArguments() != null && getArguments().containsKey("twoFactorWorkflow")) {
            TwoFactorWorkflow state = (TwoFactorWorkflow) getArguments().getSerializable("twoFactorWorkflow");
            if (state != null) {
                return state;
            }
        }
        return TwoFactorWorkflow.UNKNOWN;
    }

    private UserContext getUserContext() {
        if(getArguments() != null && getArguments().containsKey("userContext")) {
            return getArguments().getParcelable("userContext");
        }

        return null;
    }

    /**
     * ENROLLMENT puts the enrollment title in the page; every other workflow sends the
     * confirmation title to the host instead, when one is attached.
     */
    private void setViewStrings() {
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.ENROLLMENT) {
            titleView.setText(R.string.wp_two_factor_enrollment_title);
        } else if (componentHost != null) {
            componentHost.showMessage(getString(R.string.wp_two_factor_opt_in_confirm_title));
        }

        // OPT_OUT and ENROLLMENT share the opt-out wording; any other workflow, UNKNOWN included,
        // keeps whatever text the layout defines.
        if(getTwoFactorWorkflow() == TwoFactorWorkflow.OPT_IN) {
            subtitleView.setText(R.string.wp_two_factor_opt_in_confirm_subtitle_opt_in);
            reminderView.setText(R.string.wp_two_factor_opt_in_confirm_reminder_opt_in);
        } else if (getTwoFactorWorkflow() == TwoFactorWorkflow.OPT_OUT || getTwoFactorWorkflow() == TwoFactorWorkflow.ENROLLMENT) {
            subtitleView.setText(R.string.wp_two_factor_opt_in_confirm_subtitle_opt_out);
            reminderView.setText(R.string.wp_two_factor_opt_in_confirm_reminder_opt_out);
        }

        if (getTwoFactorWorkflow() == TwoFactorWorkflow.ENROLLMENT) {
            finishButton.setText(getString(R.string.wp_two_factor_enrollment_continue_button));
        } else {
            finishButton.setText(getString(R.string.wp_two_factor_opt_in_finish_button));
        }
    }

    private void startOptInWorkflow() {
        // Without a user context nothing is sent.
        if (getUserContext() == null) {
            return;
        }

        UserContext userContext = getUserContext();

        // The request runs with no listeners attached, so this screen shows the same confirmation
        // whether the update succeeds or fails.
        TwoFactorWebServiceProvider.getInstance().createUpdateOptInStatusRequest(userContext).run();
    }

    private void setFinishClickListener() {
        finishButton.setOnClickListener(this::onFinishClicked);
    }

    /**
     * ENROLLMENT hands control back to the authentication host; if no such host is attached it
     * falls through and finishes the activity like the other workflows.
     */
    private void onFinishClicked(View view) {
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.ENROLLMENT && this.callback != null) {
            this.callback.finishTwoFactor(true, false);
            return;
        }

        if(getActivity() != null) {
            getActivity().finish();
        }
    }

    private static void announceAccessibility(View view) {
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /**
     * Schedules the focus event 500 ms later on the root view; does nothing when there is no view
     * yet.
     */
    private void setAccessibilityFocus(View view) {
        if (getView() == null) {
            return;
        }

        getView().postDelayed(() -> announceAccessibility(view), 500);
    }

    /**
     * Grows the icon by a third over 333 ms, then scaleDownCheckImage returns it to full size over
     * another 333 ms, a pulse of about two thirds of a second. ViewPropertyAnimator starts on its
     * own, so no start call is needed.
     */
    private void scaleUpCheckImage() {
        ViewPropertyAnimator propertyAnimator = checkImageView.animate();
        propertyAnimator.scaleX(1.33f);
        propertyAnimator.scaleY(1.33f);
        propertyAnimator.setDuration(333);
        propertyAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        propertyAnimator.withEndAction(this::scaleDownCheckImage);
    }

    private void scaleDownCheckImage() {
        ViewPropertyAnimator propertyAnimator = checkImageView.animate();
        propertyAnimator.scaleX(1.0f);
        propertyAnimator.scaleY(1.0f);
        propertyAnimator.setDuration(333);
        propertyAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Only the user context and workflow are stored; the confirmation needs no delivery-method
     * details.
     */
    public static TwoFactorOptInConfirmationFragment newInstance(UserContext userContext, TwoFactorWorkflow twoFactorWorkflow) {
        TwoFactorOptInConfirmationFragment fragment = new TwoFactorOptInConfirmationFragment();
        Bundle args = new Bundle();
        args.putParcelable("userContext", userContext);
        args.putSerializable("twoFactorWorkflow", twoFactorWorkflow);
        fragment.setArguments(args);
        return fragment;
    }
}

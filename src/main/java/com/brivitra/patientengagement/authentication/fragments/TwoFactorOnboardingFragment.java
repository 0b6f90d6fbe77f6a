/*
 * Shows the steps a user takes to set up two-factor authentication, choosing the first step's
 * wording from the account's configured delivery methods. All state lives in the fragment
 * arguments: the user context, the workflow, and the two-factor information, which is fetched when
 * absent and written back once loaded. onCreateView binds the views before either loading, which
 * swaps the content for a spinner, or going straight to showDefaultState, which fills every text
 * and restores the content. Branded theme colors, the post-login layout, delayed accessibility
 * focus and hiding the host's onboarding spinner on detach are layered around that flow.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.TwoFactorWebServiceProvider;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.Optional;

/**
 * A fragment which describes to the user why two-factor authentication is being added to their account
 * and what they will need to do.
 */
public class TwoFactorOnboardingFragment extends Fragment {

    /**
     * Wrapper for the step list; hidden while information loads and shown again by
     * showDefaultState.
     */
    private LinearLayout contentView;
    private TextView titleView;
    private TextView explanationView;
    private TextView stepOneBadge;
    private TextView stepOneTextView;
    private TextView stepTwoBadge;
    private TextView stepTwoTextView;
    private TextView stepThreeBadge;
    private TextView stepThreeTextView;
    /**
     * Spinner container, the counterpart of contentView; the two are always toggled together.
     */
    private LinearLayout loadingContainer;

    /**
     * Set only when the attached context implements IComponentHost and null otherwise, so each use
     * checks it.
     */
    private IComponentHost componentHost;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }
    }

    @Override
    public void onDetach() {
        // Asks the onboarding component, if one is registered, to hide its loading indicator; this
        // runs inside onDetach, while hideLoadingIndicator can still get a context from
        // requireContext.
        Optional.ofNullable(ComponentAPIProvider.getDefaultInstance()
                .getApi(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class))
                .ifPresent(this::hideLoadingIndicator);
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // OPT_IN and OPT_OUT move accessibility focus to the explanation; every other workflow,
        // UNKNOWN included, focuses the title, which post-login workflows hide.
        if(getTwoFactorWorkflow() == TwoFactorWorkflow.OPT_IN || getTwoFactorWorkflow() == TwoFactorWorkflow.OPT_OUT) {
            setAccessibilityFocus(explanationView);
        } else {
            setAccessibilityFocus(titleView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_two_factor_onboarding_fragment, container, false);

        titleView = view.findViewById(R.id.wp_title_text_view);
        explanationView = view.findViewById(R.id.wp_explanation_text_view);
        stepOneBadge = view.findViewById(R.id.wp_step_one_badge);
        stepOneTextView = view.findViewById(R.id.wp_step_one_text_view);
        stepTwoBadge = view.findViewById(R.id.wp_step_two_badge);
        stepTwoTextView = view.findViewById(R.id.wp_step_two_text_view);
        stepThreeBadge = view.findViewById(R.id.wp_step_three_badge);
        stepThreeTextView = view.findViewById(R.id.wp_step_three_text_view);
        contentView = view.findViewById(R.id.wp_content_view);
        loadingContainer = view.findViewById(R.id.Loading_Container);

        // Views must be bound first, since both branches toggle contentView and loadingContainer.
        // A missing information argument triggers a fetch; one passed to newInstance or saved by
        // an earlier load is shown at once.
        if (getTwoFactorInformation() == null) {
            loadTwoFactorInformation();
        } else {
            showDefaultState();
        }

        // Post-login workflows drop the in-page title; showDefaultState still passes the title to
        // the host, when there is one.
        if (getTwoFactorWorkflow().isPostLoginWorkflow()){
            titleView.setVisibility(View.GONE);
        }

        applyTheme(view);

        return view;
    }

    /**
     * Never returns null: missing arguments, a missing key or a stored null all yield UNKNOWN, so
     * callers can compare it and call isPostLoginWorkflow directly.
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

    /**
     * Returns null when no information was passed or saved yet; that null sends onCreateView down
     * the loading path and getStepOneStringId to the all-methods text.
     */
    private TwoFactorInformation getTwoFactorInformation() {
        if (getArguments() != null && getArguments().containsKey("twoFactorInformation")) {
            return (TwoFactorInformation) getArguments().getSerializable("twoFactorInformation");
        }
        return null;
    }

    /**
     * Null when no user context was passed, which skips both loading and theming.
     */
    private UserContext getUserContext() {
        if(getArguments() != null && getArguments().containsKey("userContext")) {
            return getArguments().getParcelable("userContext");
        }

        return null;
    }

    /**
     * Every path ends in showDefaultState: with no user context, when opt-in is unsupported, on
     * success and on failure while the view is still shown. The screen is never left on the
     * spinner by this method.
     */
    private void loadTwoFactorInformation() {
        if (getUserContext() == null) {
            showDefaultState();
            return;
        }

        // Only users whose authentication component reports opt-in support are fetched; a missing
        // component or no support shows the default text with the generic first step.
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (authenticationComponentAPI != null && authenticationComponentAPI.supportsTwoFactorOptIn(getUserContext())) {
            contentView.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.VISIBLE);

            // The spinner replaces the content until a listener calls showDefaultState. The
            // request is built for the current user and workflow and started at once with both
            // listeners set.
            IWebService<TwoFactorInformation> getTwoFactorRequest = TwoFactorWebServiceProvider.getInstance().createGetInfoRequest(getUserContext(), true, getTwoFactorWorkflow());
            getTwoFactorRequest.setCompleteListener(this::onInformationLoaded);
            getTwoFactorRequest.setErrorListener(this::onInformationFailed);
            getTwoFactorRequest.run();
        } else {
            showDefaultState();
        }
    }

    private void onInformationLoaded(TwoFactorInformation twoFactorInformation) {
        // Saved into the arguments even if the view is gone, so a recreated view shows it without
        // a second request.
        saveTwoFactorInformation(twoFactorInformation);
        // The request is not cancelled when the user leaves, so a view that is gone is not updated.
        if (getView() != null) {
            showDefaultState();
        }
    }

    /**
     * The failure detail is ignored; with no saved information the first step falls back to the
     * all-methods text.
     */
    private void onInformationFailed(WebServiceFailedException ex) {
        if (getView() != null) {
            showDefaultState();
        }
    }

    /**
     * Rebuilds every label from resources, so calling it again is harmless; the first step's
     * wording is the only part that depends on the loaded information.
     */
    private void showDefaultState() {
        contentView.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);

        titleView.setText(R.string.wp_two_factor_onboarding_title);
        // The host also receives the title as a message, so it still appears when post-login
        // workflows hide titleView.
        if(componentHost != null){
            componentHost.showMessage(getString(R.string.wp_two_factor_onboarding_title));
        }
        explanationView.setText(R.string.wp_two_factor_onboarding_explanation);

        stepOneBadge.setContentDescription(getString(R.string.wp_two_factor_onboarding_step_one_accessibility_label));
        stepOneTextView.setText(getStepOneStringId());
        stepTwoBadge.setContentDescription(getString(R.string.wp_two_factor_onboarding_step_two_accessibility_label));
        stepTwoTextView.setText(R.string.wp_two_factor_onboarding_step_two);
        stepThreeBadge.setContentDescription(getString(R.string.wp_two_factor_onboarding_step_three_accessibility_label));
        stepThreeTextView.setText(R.string.wp_two_factor_onboarding_step_three);
    }

    private void applyTheme(View rootView) {
        // Theming needs a user context with an organization and a theme; any missing part leaves
        // the layout's own colors.
        if (getUserContext() != null && getUserContext().getOrganization() != null) {
            IPETheme theme = getUserContext().getOrganization().getTheme();
            if (theme == null) {
                return;
            }

            @ColorInt int primaryColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);

            // SRC_IN keeps each badge background's shape and replaces its color with the brand
            // tint.
            stepOneBadge.getBackground().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
            stepTwoBadge.getBackground().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
            stepThreeBadge.getBackground().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

            // Only post-login workflows recolor the whole root with the brand background.
            if(getTwoFactorWorkflow().isPostLoginWorkflow()) {
                rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }
    }

    @StringRes
    private int getStepOneStringId() {
        // Picks the first-step text from the number of system delivery methods and which of them
        // are configured. For example, two methods with SMS configured but email not gives the
        // SMS-and-TOTP text, and one method without SMS gives the email-only text. Zero, three or
        // more methods, or missing information, give the all-methods text.
        int resId;
        if(getTwoFactorInformation() != null && getTwoFactorInformation().getSystemDeliveryMethods() != null) {
            int numberOfSystemDeliveryMethods = getTwoFactorInformation().getSystemDeliveryMethods().size();
            switch (numberOfSystemDeliveryMethods) {
                case 1:
                    if(getTwoFactorInformation().isSMSDeliveryConfigured()) {
                        resId = R.string.wp_two_factor_onboarding_step_one_sms_only;
                    } else {
                        resId = R.string.wp_two_factor_onboarding_step_one_email_only;
                    }
                    break;
                case 2:
                    // SMS is checked first, so two methods with neither SMS nor email configured
                    // still get the email-and-TOTP text; both configured gives the SMS-and-email
                    // text.
                    if(!getTwoFactorInformation().isSMSDeliveryConfigured()) {
                        resId = R.string.wp_two_factor_onboarding_step_one_email_totp;
                    } else if(!getTwoFactorInformation().isEmailDeliveryConfigured()) {
                        resId = R.string.wp_two_factor_onboarding_step_one_sms_totp;
                    } else {
                        resId = R.string.wp_two_factor_onboarding_step_one_sms_email;
                    }
                    break;
                default:
                    resId = R.string.wp_two_factor_onboarding_step_one_all_methods;
                    break;
            }
        } else {
            resId = R.string.wp_two_factor_onboarding_step_one_all_methods;
        }
        return resId;
    }

    /**
     * requireContext throws if the fragment has no context, so this must run while attached, as it
     * does from onDetach.
     */
    private void hideLoadingIndicator(IOnboardingComponentAPI onboardingComponentAPI) {
        onboardingComponentAPI.hideOnboardingLoadingIndicator(requireContext());
    }

    /**
     * Writes into the existing argument bundle; without arguments the loaded information is
     * dropped and a new view would fetch it again.
     */
    private void saveTwoFactorInformation(TwoFactorInformation twoFactorInformation) {
        if (getArguments() != null) {
            getArguments().putSerializable("twoFactorInformation", twoFactorInformation);
        }
    }

    private static void announceAccessibility(View view) {
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /**
     * Sends the focus event 500 ms later through the fragment's root view; when there is no view
     * yet, nothing is scheduled.
     */
    private void setAccessibilityFocus(View view) {
        if (getView() == null) {
            return;
        }

        getView().postDelayed(() -> announceAccessibility(view), 500);
    }

    /**
     * Information is put only when non-null, so a null leaves the key absent and the fragment
     * tries to fetch it when its view is created.
     */
    public static TwoFactorOnboardingFragment newInstance(UserContext userContext, TwoFactorWorkflow twoFactorWorkflow, TwoFactorInformation twoFactorInformation) {
        TwoFactorOnboardingFragment fragment = new TwoFactorOnboardingFragment();
        Bundle args = new Bundle();
        args.putParcelable("userContext", userContext);
        args.putSerializable("twoFactorWorkflow", twoFactorWorkflow);
        if (twoFactorInformation != null) {
            args.putSerializable("twoFactorInformation", twoFactorInformation);
        }
        fragment.setArguments(args);
        return fragment;
    }
}

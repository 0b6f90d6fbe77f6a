/*
 * Builds the two-factor screen where the user picks how to receive a code, showing an email, SMS
 * or TOTP button only for the methods listed in the TwoFactorInformation argument. All state comes
 * from the arguments bundle written by newInstance and read back by the private getters, while the
 * host captured in onAttach is used for the title message and for navigation. onCreateView binds
 * every view before the helpers that fill text, wire clicks and apply branding run, and then sets
 * visibility from the workflow and the two-factor data. A delivery button pushes
 * TwoFactorAuthenticationFragment with the chosen method, the onboarding button pushes
 * TwoFactorOnboardingFragment, and the SMS consent links open their URLs through WebUtil.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import java.util.ArrayList;

public class DeliverySelectionFragment extends Fragment {

    /**
     * Assigned only when the attaching context implements IComponentHost; if it stays null, the
     * title message and both navigation paths silently do nothing.
     */
    private IComponentHost host;
    private TextView titleTextView;
    private TextView instructionsTextView;
    private CoreButton onboardingButton;
    private TextView promptTextView;
    private CoreButton sendEmailButton;
    private CoreButton sendSmsButton;
    private CoreButton sendTotpButton;
    private View smsConsentContainer;
    private TextView smsTextView;
    private CoreButton termsButton;
    private CoreButton privacyButton;

    public DeliverySelectionFragment() {

    }

    /**
     * The arguments bundle is this fragment's only source of workflow, user and two-factor data,
     * so these keys must match the ones the private getters read back.
     */
    public static DeliverySelectionFragment newInstance(UserContext userContext, TwoFactorWorkflow workflow, TwoFactorInformation info) {
        DeliverySelectionFragment fragment = new DeliverySelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable("userContext", userContext);
        args.putSerializable("twoFactorWorkflow", workflow);
        args.putSerializable("twoFactorInformation", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof IComponentHost) {
            host = (IComponentHost)context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.wp_two_factor_delivery_selection_fragment, container, false);
        titleTextView = view.findViewById(R.id.wp_title_text_view);
        instructionsTextView = view.findViewById(R.id.wp_instructions_text_view);
        onboardingButton = view.findViewById(R.id.wp_two_factor_onboarding_button);
        promptTextView = view.findViewById(R.id.wp_prompt_text_view);
        sendEmailButton = view.findViewById(R.id.wp_send_code_email_button);
        sendSmsButton = view.findViewById(R.id.wp_send_code_sms_button);
        sendTotpButton = view.findViewById(R.id.wp_get_code_totp_button);
        smsConsentContainer = view.findViewById(R.id.wp_two_factor_sms_consent_container);
        smsTextView = view.findViewById(R.id.wp_two_factor_sms_text_view);
        termsButton = view.findViewById(R.id.wp_two_factor_sms_terms_and_conditions_button);
        privacyButton = view.findViewById(R.id.wp_two_factor_sms_privacy_policy_button);

        // These helpers dereference the view fields assigned above, so they must run after the
        // lookups; setViewStrings also relies on host, which onAttach set earlier in the
        // lifecycle.
        setViewStrings();
        bindClickListeners();
        applyBranding(view);

        // Hide the title and onboarding button in post-login workflows
        if(getWorkflow().isPostLoginWorkflow()){
            titleTextView.setVisibility(View.GONE);
            onboardingButton.setVisibility(View.GONE);
        }

        TwoFactorInformation twoFactorInfo = getTwoFactorInformation();
        // Without two-factor data, every delivery button and the consent container keep the
        // visibility defined in the layout.
        if(twoFactorInfo == null) {
            return view;
        }

        ArrayList<TwoFactorDeliveryMethod> deliveryMethods = twoFactorInfo.getUserDeliveryMethods();
        // A null list leaves the buttons as laid out, while an empty list hides all three; for
        // example, a list of Email and TOTP shows those two buttons and hides SMS.
        if(deliveryMethods != null) {
            sendEmailButton.setVisibility(deliveryMethods.contains(TwoFactorDeliveryMethod.Email) ? View.VISIBLE : View.GONE);
            sendSmsButton.setVisibility(deliveryMethods.contains(TwoFactorDeliveryMethod.SMS) ? View.VISIBLE: View.GONE);
            sendTotpButton.setVisibility(deliveryMethods.contains(TwoFactorDeliveryMethod.TOTP) ? View.VISIBLE: View.GONE);
        }

        TwoFactorInformation.ConsentStrings consentStrings = twoFactorInfo.getConsentStrings();
        // Each link button is hidden on its own when its URL is null or empty, so the consent
        // container can appear with only the call-to-action text and no links.
        if (consentStrings != null && consentStrings.shouldShowConsent()) {
            boolean showTerms = !StringUtils.isNullOrEmpty(consentStrings.getTermsAndConditionsUrl());
            termsButton.setVisibility(showTerms ? View.VISIBLE : View.GONE);

            boolean showPrivacyPolicy = !StringUtils.isNullOrEmpty(consentStrings.getPrivacyPolicyUrl());
            privacyButton.setVisibility(showPrivacyPolicy ? View.VISIBLE : View.GONE);
        } else {
            // Without consent strings, or when they say not to show consent, the whole SMS consent
            // block is removed, including the link buttons.
            smsConsentContainer.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // If the workflow is of PostLoginWorkflow type, focus on the instruction label
        if(getWorkflow().isPostLoginWorkflow()) {
            // The instructions get focus here because the title was hidden in onCreateView for
            // post-login workflows.
            setAccessibilityFocus(instructionsTextView);
        } else {
            setAccessibilityFocus(titleTextView);
        }
    }

    /**
     * The title is also sent to the host through showMessage, even in post-login workflows where
     * the title view itself is hidden.
     */
    private void setViewStrings() {
        titleTextView.setText(R.string.wp_two_factor_delivery_selection_title);
        if(host != null) {
            host.showMessage(getString(R.string.wp_two_factor_delivery_selection_title));
        }

        // OPT_IN and OPT_OUT share the opt-in instructions; every other workflow, including the
        // UNKNOWN fallback, gets the login instructions.
        if (getWorkflow() == TwoFactorWorkflow.OPT_IN || getWorkflow() == TwoFactorWorkflow.OPT_OUT) {
            instructionsTextView.setText(R.string.wp_two_factor_delivery_selection_instructions_opt_in);
        } else {
            instructionsTextView.setText(R.string.wp_two_factor_delivery_selection_instructions_login);
        }
        onboardingButton.setText(R.string.wp_two_factor_onboarding_button);
        promptTextView.setText(R.string.wp_two_factor_delivery_selection_prompt);
        sendEmailButton.setText(R.string.wp_two_factor_send_code_email_button);
        sendSmsButton.setText(R.string.wp_two_factor_send_code_sms_button);
        sendTotpButton.setText(R.string.wp_two_factor_get_code_totp_button);
        // The call-to-action text is set only when consent strings exist; otherwise smsTextView
        // keeps its layout text.
        if (getTwoFactorInformation() != null && getTwoFactorInformation().getConsentStrings() != null) {
            smsTextView.setText(getTwoFactorInformation().getConsentStrings().getCallToAction());
        }
        termsButton.setText(R.string.wp_two_factor_sms_terms_and_conditions_button);
        privacyButton.setText(R.string.wp_two_factor_sms_privacy_policy_button);
    }

    /**
     * Posts the focus event to the root view with a 500 ms delay so it arrives after the screen is
     * shown; it does nothing when the fragment has no view.
     */
    private void setAccessibilityFocus(final View view) {
        if(getView() == null) {
            return;
        }
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                announceAccessibility(view);
            }
        }, 500);
    }

    private static void announceAccessibility(View view) {
        // Send a focus event so accessibility services move to the view
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /**
     * Each button is routed to its own handler, and every handler delegates to a navigation or
     * link-opening method below.
     */
    private void bindClickListeners() {
        onboardingButton.setOnClickListener(this::onOnboardingClick);
        sendEmailButton.setOnClickListener(this::onEmailClick);
        sendSmsButton.setOnClickListener(this::onSmsClick);
        sendTotpButton.setOnClickListener(this::onTotpClick);
        termsButton.setOnClickListener(this::onTermsClick);
        privacyButton.setOnClickListener(this::onPrivacyClick);
    }

    private void onOnboardingClick(View v) {
        navigateToOnboarding();
    }

    private void onEmailClick(View v) {
        navigateToDeliveryMethod(TwoFactorDeliveryMethod.Email);
    }

    private void onSmsClick(View v) {
        navigateToDeliveryMethod(TwoFactorDeliveryMethod.SMS);
    }

    private void onTotpClick(View v) {
        navigateToDeliveryMethod(TwoFactorDeliveryMethod.TOTP);
    }

    private void onTermsClick(View v) {
        openTermsAndConditions();
    }

    private void onPrivacyClick(View v) {
        openPrivacyPolicy();
    }

    /**
     * Passes the same user context, workflow and two-factor data on, so the onboarding screen
     * starts from the same state.
     */
    private void navigateToOnboarding() {
        if(host == null) {
            return;
        }

        TwoFactorOnboardingFragment onboardingFragment = TwoFactorOnboardingFragment.newInstance(getUserContext(), getWorkflow(), getTwoFactorInformation());
        host.pushFragment(onboardingFragment, NavigationType.DRILLDOWN);
    }

    /**
     * The chosen method is the only value that differs between the three delivery buttons; the
     * user context, workflow and two-factor data are forwarded unchanged.
     */
    private void navigateToDeliveryMethod(TwoFactorDeliveryMethod deliveryMethod) {
        if(host == null) {
            return;
        }

        TwoFactorAuthenticationFragment authFragment = TwoFactorAuthenticationFragment.newInstance(getUserContext(), deliveryMethod, getWorkflow(), getTwoFactorInformation());
        host.pushFragment(authFragment, NavigationType.DRILLDOWN);
    }

    /**
     * Every guard mirrors the visibility rule in onCreateView, so a click is ignored unless
     * context, two-factor data, consent strings and a non-empty terms URL are all present.
     */
    private void openTermsAndConditions() {
        if (getContext() != null && getTwoFactorInformation() != null && getTwoFactorInformation().getConsentStrings() != null) {
            String url = getTwoFactorInformation().getConsentStrings().getTermsAndConditionsUrl();
            if (StringUtils.isNullOrEmpty(url)) {
                return;
            }

            WebUtil.openCustomTab(getContext(), url, null);
        }
    }

    /**
     * Uses the same guards as the terms link, applied to the privacy policy URL.
     */
    private void openPrivacyPolicy() {
        if (getContext() != null && getTwoFactorInformation() != null && getTwoFactorInformation().getConsentStrings() != null) {
            String url = getTwoFactorInformation().getConsentStrings().getPrivacyPolicyUrl();
            if (StringUtils.isNullOrEmpty(url)) {
                return;
            }

            WebUtil.openCustomTab(getContext(), url, null);
        }
    }

    /**
     * Falls back to UNKNOWN when the arguments, the key or the value are missing, so callers can
     * call isPostLoginWorkflow without a null check.
     */
    private TwoFactorWorkflow getWorkflow() {
        if(getArguments() != null && getArguments().containsKey("twoFactorWorkflow")) {
            TwoFactorWorkflow workflow = (TwoFactorWorkflow) getArguments().getSerializable("twoFactorWorkflow");
            if(workflow != null) {
                return workflow;
            }
        }

        return TwoFactorWorkflow.UNKNOWN;
    }

    /**
     * Returns null when no user context was supplied; callers such as applyBranding check for that
     * before use.
     */
    private UserContext getUserContext() {
        if(getArguments() != null && getArguments().containsKey("userContext")) {
            return getArguments().getParcelable("userContext");
        }

        return null;
    }

    /**
     * Returns null when the fragment has no arguments; every caller checks the result before
     * dereferencing it.
     */
    private TwoFactorInformation getTwoFactorInformation() {
        if(getArguments() != null && getArguments().containsKey("twoFactorWorkflow")) {
            return (TwoFactorInformation) getArguments().getSerializable("twoFactorInformation");
        }

        return null;
    }

    /**
     * Only post-login workflows get the organization's branded background, and only when the user
     * context, organization and theme are all non-null.
     */
    private void applyBranding(View parentView) {
        if(getUserContext() != null && getUserContext().getOrganization() != null) {
            IPETheme theme = getUserContext().getOrganization().getTheme();

            if(theme == null) { return; }

            if(getWorkflow().isPostLoginWorkflow()) {
                parentView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }
    }
}

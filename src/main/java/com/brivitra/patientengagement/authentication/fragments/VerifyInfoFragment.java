/*
 * Runs the contact-verification step of two-factor setup: it collects a password and, when the
 * user may edit demographics, an email and phone number, then submits them through
 * TwoFactorWebServiceProvider. Field visibility, the instruction text and the continue button's
 * enabled state are all derived from the workflow and the TwoFactorInformation argument, and a
 * shared text watcher re-checks the button on every edit. A successful verification does not
 * navigate at once: it fetches fresh two-factor data, stores it in the arguments and then pushes
 * the fragment chosen by TwoFactorFragmentFactory. While either request runs, a loading overlay
 * swallows touches, and each failure path clears the password, hides the overlay and reports the
 * error by toast or alert.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.TwoFactorWebServiceProvider;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.models.VerifyTwoFactorContactInfoResponse;
import com.brivitra.patientengagement.authentication.utilities.TwoFactorFragmentFactory;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.Optional;

public class VerifyInfoFragment extends Fragment {

    private IComponentHost host;
    private TextView titleTextView;
    private TextView instructionsTextView;
    private CoreButton onboardingButton;
    private TextView promptTextView;
    private TextView emailLabelTextView;
    private EditText emailEditText;
    private TextView phoneLabelTextView;
    private EditText phoneEditText;
    private TextView passwordLabelTextView;
    private EditText passwordEditText;
    private CoreButton continueButton;
    /**
     * Made visible for the duration of each web request; its touch listener consumes every touch,
     * so the form cannot be used until a callback hides it again.
     */
    private View loadingView;

    public VerifyInfoFragment() {

    }

    /**
     * The parameter order puts the two-factor data before the workflow, unlike
     * DeliverySelectionFragment; the bundle keys are the same ones the getters read.
     */
    public static VerifyInfoFragment newInstance(UserContext userContext, TwoFactorInformation info, TwoFactorWorkflow workflow) {
        VerifyInfoFragment fragment = new VerifyInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("userContext", userContext);
        args.putSerializable("twoFactorInformation", info);
        args.putSerializable("twoFactorWorkflow", workflow);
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
        View view = inflater.inflate(R.layout.wp_two_factor_verify_information_fragment, container, false);
        titleTextView = view.findViewById(R.id.wp_title_text_view);
        instructionsTextView = view.findViewById(R.id.wp_instructions_text_view);
        onboardingButton = view.findViewById(R.id.wp_two_factor_onboarding_button);
        promptTextView = view.findViewById(R.id.wp_prompt_text_view);
        emailLabelTextView = view.findViewById(R.id.wp_email_text_view);
        emailEditText = view.findViewById(R.id.wp_email_edit_text);
        phoneLabelTextView = view.findViewById(R.id.wp_phone_text_view);
        phoneEditText = view.findViewById(R.id.wp_phone_edit_text);
        passwordLabelTextView = view.findViewById(R.id.wp_password_text_view);
        passwordEditText = view.findViewById(R.id.wp_password_edit_text);
        continueButton = view.findViewById(R.id.wp_continue_button);
        loadingView = view.findViewById(R.id.wp_loading_view);

        // These helpers dereference the view fields assigned above, so they must stay after the
        // lookups.
        setViewStrings();
        bindClickListeners();
        addTextWatchers();
        applyBranding(view);

        // Only GONE is set in this method and in the blocks below, so a field hidden by any one
        // rule stays hidden even if a later rule would allow it.
        if (getTwoFactorInformation() != null) {
            if (!getTwoFactorInformation().isEmailDeliveryConfigured()) {
                emailLabelTextView.setVisibility(View.GONE);
                emailEditText.setVisibility(View.GONE);
            }

            if (!getTwoFactorInformation().isSMSDeliveryConfigured()) {
                phoneLabelTextView.setVisibility(View.GONE);
                phoneEditText.setVisibility(View.GONE);
            }
        }

        // Hide the title and onboarding button in post-login workflows
        if(getWorkflow().isPostLoginWorkflow()){
            titleTextView.setVisibility(View.GONE);
            onboardingButton.setVisibility(View.GONE);
        }

        // Hide the contact fields when opting out or when demographics can't be updated
        boolean demographicsEditable = (getTwoFactorInformation() != null) && getTwoFactorInformation().canUpdateDemographics(getUserContext());
        // For example, an OPT_IN user whose demographics cannot be updated sees only the password
        // field, because demographicsEditable is false.
        if (getWorkflow() == TwoFactorWorkflow.OPT_OUT || !demographicsEditable) {
            emailLabelTextView.setVisibility(View.GONE);
            emailEditText.setVisibility(View.GONE);
            phoneLabelTextView.setVisibility(View.GONE);
            phoneEditText.setVisibility(View.GONE);
        }

        // Hide the password fields when in onboarding workflow
        if(getWorkflow() == TwoFactorWorkflow.ENROLLMENT){
            passwordLabelTextView.setVisibility(View.GONE);
            passwordEditText.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The instructions get focus in every workflow because the title is hidden in post-login
        // workflows.
        setAccessibilityFocus(instructionsTextView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clear password text when resuming the app or this fragment
        clearPasswordText();
        // Recomputed after the password is cleared, so outside enrollment the button is disabled
        // again until a new password is typed.
        updateContinueButton();
    }

    @Override
    public void onDetach() {
        // Runs before super.onDetach while the fragment still has its context, which
        // hideLoadingIndicator needs for requireContext; nothing happens if no Onboarding
        // component API is registered.
        Optional.ofNullable(ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class))
                .ifPresent(this::hideLoadingIndicator);
        super.onDetach();
    }

    private void hideLoadingIndicator(@NonNull IOnboardingComponentAPI onboardingComponentAPI) {
        onboardingComponentAPI.hideOnboardingLoadingIndicator(requireContext());
    }

    private void setViewStrings() {
        titleTextView.setText(R.string.wp_two_factor_verify_info_title);
        if(host != null) {
            host.showMessage(getString(R.string.wp_two_factor_verify_info_title));
        }
        // Prompt user to verify contact information unless opting out.
        boolean demographicsEditable = (getTwoFactorInformation() != null) && getTwoFactorInformation().canUpdateDemographics(getUserContext());
        // The password-only texts go with the same condition that hides the contact fields in
        // onCreateView, so the text always matches the visible fields.
        if (getWorkflow() == TwoFactorWorkflow.OPT_OUT || !demographicsEditable) {
            instructionsTextView.setText(R.string.wp_two_factor_verify_info_instructions_password_only);
            promptTextView.setText(R.string.wp_two_factor_verify_info_prompt_password_only);
        } else {
            instructionsTextView.setText(R.string.wp_two_factor_verify_info_instructions);
            promptTextView.setText(R.string.wp_two_factor_verify_info_prompt);
        }
        onboardingButton.setText(R.string.wp_two_factor_onboarding_button);
        // The fields are prefilled with the stored values; the hint falls back to the generic
        // string only when a value is null or empty, otherwise it repeats the value so it stays
        // visible if the user clears the field.
        if(getTwoFactorInformation() != null) {
            emailLabelTextView.setText(R.string.wp_two_factor_email_label);
            String emailAddress = getTwoFactorInformation().getEmailAddress();
            emailEditText.setText(emailAddress);
            String emailHint = StringUtils.isNullOrEmpty(emailAddress) ? getString(R.string.wp_two_factor_email_hint) : emailAddress;
            emailEditText.setHint(emailHint);
            phoneLabelTextView.setText(R.string.wp_two_factor_phone_label);
            String phoneNumber = getTwoFactorInformation().getPhoneNumber();
            phoneEditText.setText(phoneNumber);
            String phoneHint = StringUtils.isNullOrEmpty(phoneNumber) ? getString(R.string.wp_two_factor_phone_hint) : phoneNumber;
            phoneEditText.setHint(phoneHint);
        }
        passwordLabelTextView.setText(R.string.wp_two_factor_password_label);
        passwordEditText.setHint(R.string.wp_two_factor_password_hint);
        String debugString = getString(R.string.wp_two_factor_verify_info_continue_button);
        continueButton.setText(debugString);
    }

    private void setAccessibilityFocus(final View view) {
        if(getView() == null) {
            return;
        }
        // The 500 ms delay lets the screen appear before the focus event is sent; nothing is
        // posted when the fragment has no view.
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

    private void bindClickListeners() {
        // Register buttons
        onboardingButton.setOnClickListener(this::onOnboardingClick);
        continueButton.setOnClickListener(this::onContinueClick);
        // Blocks interaction with the form underneath while a request is running.
        loadingView.setOnTouchListener((v, e) -> onTouch(v, e));
    }

    private static boolean onTouch(View v, MotionEvent motionEvent) {
        // The loading view consumes every touch; returning true
        // from the callback consumes the event.
        return true;
    }

    private void onOnboardingClick(View v) {
        navigateToEnrollment();
    }

    /**
     * One watcher instance is shared by all three fields, so a change to any of them re-runs the
     * continue-button check.
     */
    private void addTextWatchers() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                onTextEdited();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        emailEditText.addTextChangedListener(textWatcher);
        phoneEditText.addTextChangedListener(textWatcher);
        passwordEditText.addTextChangedListener(textWatcher);
    }

    private void clearPasswordText() {
        passwordEditText.setText("");
    }

    private void onTextEdited() {
        updateContinueButton();
    }

    /**
     * Reads the current text of all three fields, including hidden ones, and disables the button
     * whenever isContinueAllowed returns false.
     */
    private void updateContinueButton() {
        String emailText = emailEditText.getText().toString();
        String phoneText = phoneEditText.getText().toString();
        String passwordText = passwordEditText.getText().toString();
        continueButton.setDisabled(!isContinueAllowed(emailText, phoneText, passwordText));
    }

    private boolean isContinueAllowed(@Nullable String emailText, @Nullable String phoneText, @Nullable String passwordText) {
        // A password is required outside enrollment. When demographics can be updated,
        // an email or phone number is required for a configured delivery method.
        if (StringUtils.isNullOrEmpty(passwordText) && getWorkflow() != TwoFactorWorkflow.ENROLLMENT) { return false; }
        // After the password check, OPT_OUT needs nothing else because its contact fields are
        // hidden and submitted empty.
        if (getWorkflow() == TwoFactorWorkflow.OPT_OUT) { return true; }
        // When demographics cannot be edited, the contact fields are hidden, so the password alone
        // is enough.
        if (getTwoFactorInformation() == null || !getTwoFactorInformation().canUpdateDemographics(getUserContext())) {
            return true;
        }
        if (this.getTwoFactorInformation() == null) {
            return false;
        } else {
            // Text in the field or a value already stored on the server both count; for example, a
            // user with a stored email who clears the email field can still continue.
            boolean hasEmail = !StringUtils.isNullOrEmpty(emailText) || !StringUtils.isNullOrEmpty(getTwoFactorInformation().getEmailAddress());
            boolean hasPhone = !StringUtils.isNullOrEmpty(phoneText) || !StringUtils.isNullOrEmpty(getTwoFactorInformation().getPhoneNumber());

            // Both methods configured accepts either contact, email only requires an email, and
            // every other case requires a phone, including when neither method is configured.
            if(getTwoFactorInformation().isEmailDeliveryConfigured() && getTwoFactorInformation().isSMSDeliveryConfigured()) {
                return hasPhone || hasEmail;
            } else if(getTwoFactorInformation().isEmailDeliveryConfigured()) {
                return hasEmail;
            } else {
                return hasPhone;
            }
        }
    }

    private void onContinueClick(View v) {
        if(getActivity() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // Disabling the button before the request blocks a second submission; the error paths
        // re-evaluate it through updateContinueButton.
        continueButton.setDisabled(true);
        submitVerification();
    }

    private void submitVerification() {
        // Contact values are trimmed and sent only when demographics are editable, and otherwise
        // as empty strings; the password is sent exactly as typed.
        boolean demographicsEditable = getTwoFactorInformation() != null && getTwoFactorInformation().canUpdateDemographics(getUserContext());
        String emailText = demographicsEditable ? emailEditText.getText().toString().trim() : "";
        String phoneText = demographicsEditable ? phoneEditText.getText().toString().trim() : "";
        String passwordText = passwordEditText.getText().toString();
        if (getWorkflow() == TwoFactorWorkflow.OPT_OUT) {
            // In Opt Out, we don't need to look at or verify the contact info.  We'll
            // send empty strings.
            emailText = "";
            phoneText = "";
        }
        // The onboarding flag is true only for ENROLLMENT, the same workflow in which the password
        // field is hidden.
        boolean isOnboarding = getWorkflow() == TwoFactorWorkflow.ENROLLMENT;
        IWebService<VerifyTwoFactorContactInfoResponse> webService = TwoFactorWebServiceProvider.getInstance().createVerifyContactInfoRequest(getUserContext(), emailText, phoneText, passwordText, isOnboarding);
        // Both listeners and the overlay are set up before run, so the callbacks always find the
        // overlay visible to hide.
        webService.setCompleteListener(this::onVerifyResult);
        webService.setErrorListener(this::onVerifyFailure);
        loadingView.setVisibility(View.VISIBLE);
        webService.run();
    }

    // Callback handler for webService.setCompleteListener
    private void onVerifyResult(VerifyTwoFactorContactInfoResponse response) {
        // A null response takes the same error path as an unsuccessful one, but without server
        // text, so the generic unknown-error message is shown.
        if(response != null) {
            if(response.wasSuccessful()) {
                onVerifyPassed();
            } else {
                onVerifyError(response);
            }
        } else {
            onVerifyError(null);
        }
    }

    // Callback handler for webService.setErrorListener
    private void onVerifyFailure(WebServiceFailedException exception) {
        // The exception's details are not used; the user sees the generic unknown-error message.
        onVerifyError(null);
    }

    /**
     * Without a response the title stays empty and the message is the generic unknown error; with
     * one, both come from the response, and the message also depends on the workflow.
     */
    private void showErrorMessage(@Nullable VerifyTwoFactorContactInfoResponse response) {
        String title = "";
        if (response != null) {
            title = response.getTitleForErrorMessage(getContext());
        }
        String message;
        if (response != null) {
            message = response.getErrorMessage(this.getContext(), this.getWorkflow());
        } else {
            message = getString(R.string.wp_two_factor_error_unknown);
        }

        // Show an alert that logs the user out when the response requires it.
        if ((response != null) && response.mustLogout()) {
            AlertUtil.AlertDialogFragment fragment = AlertUtil.createForOrganization(requireContext(), getUserContext(), title, message, Boolean.FALSE);
            fragment.setOkButton(requireContext(), this::onLogoutConfirmed);
            if (host != null) {
                host.pushFragment(fragment, NavigationType.ALERT);
            }
        } else {
            ToastUtil.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the activity result to 10001 and finishes the activity, so whatever started it receives
     * that code.
     */
    private void onLogoutConfirmed(DialogInterface dialogInterface, int i) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(10001);
            activity.finish();
        }
    }

    /**
     * The order matters: the password is cleared before the button is recomputed, so the button
     * ends up disabled outside enrollment and the user must retype the password before retrying.
     */
    private void onVerifyError(@Nullable VerifyTwoFactorContactInfoResponse response) {
        clearPasswordText();
        updateContinueButton();
        loadingView.setVisibility(View.GONE);
        showErrorMessage(response);
        if (getView() != null) {
            // FLAG_IGNORE_GLOBAL_SETTING makes the device vibrate even when the user has turned
            // haptic feedback off.
            getView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    private void onVerifyPassed() {
        // Instead of navigating directly, the two-factor data is fetched again so the next screen
        // reflects the just-verified contact information.
        loadTwoFactorInfo();
    }

    private void navigateToEnrollment() {
        if(host == null) {
            return;
        }

        // Always starts the ENROLLMENT workflow, whatever workflow this fragment was opened with.
        TwoFactorOnboardingFragment onboardingFragment = TwoFactorOnboardingFragment.newInstance(getUserContext(), TwoFactorWorkflow.ENROLLMENT, getTwoFactorInformation());
        host.pushFragment(onboardingFragment, NavigationType.DRILLDOWN);
    }

    private void navigateToDeliveryMethods() {
        if(host == null || getTwoFactorInformation() == null) {
            return;
        }

        // The factory chooses the next screen from the workflow and the two-factor data; after
        // onInfoUpdated, that data is the freshly loaded copy stored in the arguments.
        Fragment fragment = TwoFactorFragmentFactory.createFragment(getUserContext(), getWorkflow(), getTwoFactorInformation());
        host.pushFragment(fragment, NavigationType.DRILLDOWN);
    }

    /**
     * Falls back to UNKNOWN when the arguments, the key or the value are missing, so the workflow
     * comparisons never see null.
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

    private UserContext getUserContext() {
        if(getArguments() != null && getArguments().containsKey("userContext")) {
            return getArguments().getParcelable("userContext");
        }

        return null;
    }

    /**
     * Returns null when the arguments hold no two-factor data; onInfoUpdated may replace the
     * stored value, and later calls then return the new one.
     */
    private TwoFactorInformation getTwoFactorInformation() {
        if(getArguments() != null && getArguments().containsKey("twoFactorInformation")) {
            return (TwoFactorInformation)getArguments().getSerializable("twoFactorInformation");
        }

        return null;
    }

    private void applyBranding(View parentView) {
        if(getUserContext() != null && getUserContext().getOrganization() != null) {
            IPETheme theme = getUserContext().getOrganization().getTheme();

            if(theme == null) { return; }

            // Post-login screens get the branded background, and the three inputs get white
            // backgrounds so they stay distinct against it.
            if(getWorkflow().isPostLoginWorkflow()) {
                parentView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
                emailEditText.setBackgroundResource(R.color.wp_White);
                phoneEditText.setBackgroundResource(R.color.wp_White);
                passwordEditText.setBackgroundResource(R.color.wp_White);
            }
        }
    }

    private void loadTwoFactorInfo() {
        UserContext userContext = getUserContext();
        // The overlay is already visible from the verification request and stays visible through
        // this second request until one of its callbacks hides it.
        IWebService<TwoFactorInformation> webService = TwoFactorWebServiceProvider.getInstance().createGetInfoRequest(userContext, true, getWorkflow());
        webService.setCompleteListener(this::onInfoLoaded);
        webService.setErrorListener(this::onInfoFailed);
        loadingView.setVisibility(View.VISIBLE);
        webService.run();
    }

    /**
     * Callback handler for webService.setCompleteListener
     */
    private void onInfoLoaded(@Nullable TwoFactorInformation info) {
        // A null result is reported by toast without haptic feedback, while a transport failure
        // goes through onVerifyError.
        if (info == null) {
            onInfoUnavailable();
        } else {
            onInfoUpdated(info);
        }
    }
    /**
     * Callback handler for webService.setErrorListener
     */
    private void onInfoFailed(@Nullable WebServiceFailedException exception) {
        onVerifyError(null);
    }

    /**
     * Mirrors onVerifyError without the logout alert or haptic feedback: the password is cleared,
     * the button recomputed, the overlay hidden and a generic toast shown.
     */
    private void onInfoUnavailable() {
        clearPasswordText();
        updateContinueButton();
        loadingView.setVisibility(View.GONE);
        String errorMessage = getString(R.string.wp_two_factor_error_unknown);
        ToastUtil.makeText(this.getContext(), errorMessage, Toast.LENGTH_LONG).show();
    }

    private void onInfoUpdated(@NonNull TwoFactorInformation info) {
        // Store the loaded info in the arguments for the next fragment.
        loadingView.setVisibility(View.GONE);
        // Overwriting the stored two-factor data makes getTwoFactorInformation, and so
        // navigateToDeliveryMethods, use the fresh copy; without arguments, navigation falls back
        // to whatever the getter returns.
        if(getArguments() != null) {
            getArguments().putSerializable("twoFactorInformation", info);
        }
        navigateToDeliveryMethods();
    }

}

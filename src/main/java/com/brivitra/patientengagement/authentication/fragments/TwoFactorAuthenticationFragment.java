/*
 * Walks the user through a two-factor check, from requesting a code through entering it to acting
 * on the server's verdict. The arguments bundle fixes the workflow, delivery method and user for
 * the fragment's whole life, and every decision reads it back through the private getters. On
 * first start a code is requested unless the method is TOTP or the login workflow skipped delivery
 * selection. Submitting builds a validation call whose result drives a success or failure icon
 * animation. After that, control either leaves through the authentication host or is handed to an
 * opt-in confirmation screen. Web-service callbacks check for a context first, because they may
 * arrive after the fragment has detached.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.TwoFactorWebServiceProvider;
import com.brivitra.patientengagement.authentication.enums.TwoFactorAuthenticationStatus;
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryStatus;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.interfaces.IAuthenticationHost;
import com.brivitra.patientengagement.authentication.models.AuthenticateTwoFactorCodeResponse;
import com.brivitra.patientengagement.authentication.models.DeliverTwoFactorCodeResponse;
import com.brivitra.patientengagement.authentication.models.TrustedDevice;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.Optional;

/**
 * Fragment for entering and validating a two-factor authentication code.
 */
public class TwoFactorAuthenticationFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and the private getters; a key written under one name must
     * be read under the same one.
     */
    private static final String ARG_USER_CONTEXT = "userContext";
    private static final String ARG_DELIVERY_METHOD = "deliveryMethod";
    private static final String ARG_TWO_FACTOR_WORKFLOW = "twoFactorWorkflow";
    private static final String ARG_TWO_FACTOR_INFO = "twoFactorInformation";

    /**
     * Set in onAttach only when the activity implements the host interface, so every use checks it
     * for null and quietly skips pushing fragments when it is absent.
     */
    private IComponentHost componentHost;

    /**
     * Receives finishTwoFactor when a login-style workflow ends; it stays null if the activity
     * does not implement IAuthenticationHost, and then those endings do nothing.
     */
    private IAuthenticationHost navigationListener;

    /**
     * Raised once in onCreate and cleared after the first onStart, so the automatic code request
     * fires a single time. It is not saved in instance state, so a recreated fragment stays false.
     */
    private boolean shouldRequestCodeOnStart;
    /**
     * Set when the opt-in confirmation screen could not be pushed because the host was busy;
     * onStart checks it and retries the push.
     */
    private boolean pendingReplacement;

    private TextView titleTextView;

    private GifView gifView;

    private TextView instructionsTextView;
    private CoreButton onboardingButton;
    private TextView promptTextView;
    private EditText codeEditText;
    private ViewGroup trustDeviceContainer;
    private SwitchCompat trustDeviceSwitch;
    private TextView trustDeviceTextView;
    private CoreButton authenticateCodeButton;

    private TextView resendCodeTextView;
    private CoreButton resendCodeButton;

    /**
     * Full-screen overlay shown while validation runs; its touch listener swallows input so
     * nothing behind it can be tapped.
     */
    private View loadingView;

    /**
     * Packs all four inputs into the arguments bundle so they survive fragment recreation; the
     * enums and info go in as Serializable, the user context as Parcelable.
     */
    public static TwoFactorAuthenticationFragment newInstance(UserContext userContext, TwoFactorDeliveryMethod deliveryMethod, TwoFactorWorkflow workflow, TwoFactorInformation twoFactorInfo) {
        TwoFactorAuthenticationFragment fragment = new TwoFactorAuthenticationFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_USER_CONTEXT, userContext);
        args.putSerializable(ARG_DELIVERY_METHOD, deliveryMethod);
        args.putSerializable(ARG_TWO_FACTOR_WORKFLOW, workflow);
        args.putSerializable(ARG_TWO_FACTOR_INFO, twoFactorInfo);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Captures the activity under both host interfaces. Either cast may fail the instanceof test,
     * and the fields then stay null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }

        if (context instanceof IAuthenticationHost) {
            this.navigationListener = (IAuthenticationHost) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance skips the flag, so turning the device or coming back from process
        // death does not send another code.
        if (savedInstanceState != null) {
            return;
        }

        // A code is sent automatically only when delivery is not TOTP and the workflow is not
        // LOGIN_WITHOUT_DELIVERY_SELECTION. For example, SMS in OPT_IN sets the flag, while TOTP
        // in any workflow does not.
        if (getWorkflow() != TwoFactorWorkflow.LOGIN_WITHOUT_DELIVERY_SELECTION && getDeliveryMethod() != TwoFactorDeliveryMethod.TOTP) {
            shouldRequestCodeOnStart = true;
        }
    }

    /**
     * Binds all views first, because setViewStrings, the listeners, applyBranding and
     * resetCodeInput all touch the fields assigned here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_two_factor_authentication_fragment, container, false);
        titleTextView = rootView.findViewById(R.id.wp_title_text_view);
        gifView = rootView.findViewById(R.id.wp_gif_view);
        instructionsTextView = rootView.findViewById(R.id.wp_instructions_text_view);
        onboardingButton = rootView.findViewById(R.id.wp_two_factor_onboarding_button);
        promptTextView = rootView.findViewById(R.id.wp_prompt_text_view);
        codeEditText = rootView.findViewById(R.id.wp_code_edit_text);
        trustDeviceContainer = rootView.findViewById(R.id.wp_trust_device_switch_container);
        trustDeviceSwitch = rootView.findViewById(R.id.wp_trust_device_switch);
        trustDeviceTextView = rootView.findViewById(R.id.wp_trust_device_text_view);
        authenticateCodeButton = rootView.findViewById(R.id.wp_authenticate_code_button);
        resendCodeTextView = rootView.findViewById(R.id.wp_resend_code_text_view);
        resendCodeButton = rootView.findViewById(R.id.wp_resend_code_button);

        loadingView = rootView.findViewById(R.id.wp_loading_view);

        // setViewStrings also pushes the title to the component host, so it relies on onAttach
        // having run.
        setViewStrings();
        bindClickListeners();
        bindTextWatcher();
        applyBranding(rootView);
        // Starts with an empty field, 24dip text and a disabled submit button, which matches the
        // state the text watcher reports for empty input.
        resetCodeInput();

        // The trust switch starts checked whenever trusting is allowed; otherwise its whole
        // container is removed from the layout so it takes no space.
        if (getTwoFactorInformation() != null && getTwoFactorInformation().canTrustDevice(getWorkflow())) {
            trustDeviceSwitch.setChecked(true);
        } else {
            trustDeviceContainer.setVisibility(View.GONE);
        }

        // Post-login screens drop the title and onboarding button, presumably shown by the host
        // already; applyBranding also repaints the background for them.
        if (getWorkflow().isPostLoginWorkflow()) {
            titleTextView.setVisibility(View.GONE);
            onboardingButton.setVisibility(View.GONE);
        }

        // TOTP codes come from an authenticator and are never sent, so the resend controls are
        // hidden.
        if (getDeliveryMethod() == TwoFactorDeliveryMethod.TOTP) {
            resendCodeTextView.setVisibility(View.GONE);
            resendCodeButton.setVisibility(View.GONE);
        }

        // Loads all three animations up front so a later success or failure animation can play
        // without a load step.
        int[] iconPaths = {
                R.raw.wp_two_factor_icon_initial_state,
                R.raw.wp_two_factor_icon_animated_failure,
                R.raw.wp_two_factor_icon_animated_success
        };
        gifView.preloadGifs(iconPaths);
        // Shows the resting icon until a validation result swaps in the success or failure
        // animation.
        gifView.playGif(R.raw.wp_two_factor_icon_initial_state, 0);

        return rootView;
    }

    @Override
    public void onDetach() {
        // hide the onboarding loading indicator, if the onboarding component is available
        Optional.ofNullable(ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class))
                .ifPresent(this::hideOnboardingLoading);
        // The onboarding indicator is hidden before super.onDetach, while requireContext in
        // hideOnboardingLoading can still return a context.
        super.onDetach();
    }

    /**
     * Retries any deferred replacement first, then either sends the first code or just moves
     * accessibility focus.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (pendingReplacement) {
            openReplacement();
        }

        // After the automatic request, focus goes to the instructions so a screen reader reads
        // where the code was sent; otherwise it lands on the title.
        if (shouldRequestCodeOnStart) {
            requestCode(false);
            shouldRequestCodeOnStart = false;
            setAccessibilityFocus(instructionsTextView);
        } else {
            setAccessibilityFocus(titleTextView);
        }
    }

    /**
     * Routes each button to its handler through method references; the handlers drop the clicked
     * view and call the matching action.
     */
    private void bindClickListeners() {
        onboardingButton.setOnClickListener(this::onOnboardingClick);
        authenticateCodeButton.setOnClickListener(this::onAuthenticateClick);
        resendCodeButton.setOnClickListener(this::onResendClick);

        /**
         * Do not allow clicks that fall through to the screen beyond the fragment.
         */
        loadingView.setOnTouchListener(TwoFactorAuthenticationFragment::onTouchConsume);
    }

    /**
     * Only onTextChanged does work; the other two callbacks are empty because the TextWatcher
     * interface requires them.
     */
    private void bindTextWatcher() {
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty or null input disables submit and shrinks the text. For example, typing
                // "1" gives 30dip with submit enabled, and deleting it gives 24dip with submit
                // disabled.
                boolean shouldDisableAuthButton = StringUtils.isNullOrEmpty(s);

                authenticateCodeButton.setDisabled(shouldDisableAuthButton);

                float textSize = shouldDisableAuthButton ? 24 : 30;
                codeEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Called on first layout and after each failed attempt, so the user always retypes the whole
     * code. Clearing the text also fires the watcher, which sets the same size and disabled state.
     */
    private void resetCodeInput() {
        codeEditText.setText("");
        codeEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        authenticateCodeButton.setDisabled(true);
    }

    /**
     * Disables the resend button before the request, so a second request cannot start while one is
     * in flight; both the success and failure paths enable it again.
     */
    private void resendCode() {
        resendCodeButton.setDisabled(true);
        requestCode(true);
    }

    /**
     * Runs the focus event through the fragment's root view, so nothing happens once the view is
     * destroyed, and the post is dropped with it.
     */
    private void setAccessibilityFocus(View view) {
        if (getView() == null) {
            // no view to post the focus event to
            return;
        }

        /**
         * Wait half a second before sending the focus event.
         */
        getView().postDelayed(() -> sendFocusEvent(view), 500);
    }

    /**
     * Builds the instructions text for the current delivery method. The SMS and Email branches
     * bold the destination when one is available, and TOTP uses its own fixed instructions.
     */
    private void setViewStrings() {
        titleTextView.setText(R.string.wp_two_factor_authentication_title);

        // Sends the title to the component host as well, for a host that shows its own header or
        // announcement.
        if (componentHost != null) {
            componentHost.showMessage(getString(R.string.wp_two_factor_authentication_title));
        }

        SpannableStringBuilder instructionsText = new SpannableStringBuilder();
        StyleSpan boldFontSpan = new StyleSpan(Typeface.BOLD);
        // None, the fallback when no method argument exists, matches no case, and the instructions
        // text then stays empty.
        switch (getDeliveryMethod()) {
            case SMS:
                String phoneNumberForDisplay = getTwoFactorInformation() != null ? getTwoFactorInformation().getPhoneNumberForDisplay(getWorkflow()) : "";
                if (!StringUtils.isNullOrEmpty(phoneNumberForDisplay)) {
                    instructionsText.append(getString(R.string.wp_two_factor_authentication_instructions_with_receiving_location, phoneNumberForDisplay));
                    // The bold span ends one character before the end of the formatted text, so it
                    // assumes exactly one character follows the inserted value. For a 40-character
                    // result with a 12-character number, the span covers indexes 27 to 39.
                    instructionsText.setSpan(boldFontSpan, instructionsText.length() - phoneNumberForDisplay.length() - 1, instructionsText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    instructionsText.append(getString(R.string.wp_two_factor_authentication_instructions_sms));
                }
                break;
            case Email:
                String emailAddressForDisplay = getTwoFactorInformation() != null ? getTwoFactorInformation().getEmailAddressForDisplay(getWorkflow()) : "";
                if (!StringUtils.isNullOrEmpty(emailAddressForDisplay)) {
                    instructionsText.append(getString(R.string.wp_two_factor_authentication_instructions_with_receiving_location, emailAddressForDisplay));
                    instructionsText.setSpan(boldFontSpan, instructionsText.length() - emailAddressForDisplay.length() - 1, instructionsText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    instructionsText.append(getString(R.string.wp_two_factor_authentication_instructions_email));
                }
                break;
            case TOTP:
                instructionsText.append(getString(R.string.wp_two_factor_authentication_instructions_totp));
                break;

        }

        instructionsTextView.setText(instructionsText);
        onboardingButton.setText(R.string.wp_two_factor_onboarding_button);

        promptTextView.setText(R.string.wp_two_factor_authentication_prompt);
        codeEditText.setHint(R.string.wp_two_factor_code_entry_hint);

        trustDeviceTextView.setText(R.string.wp_two_factor_trust_device_switch_label);

        authenticateCodeButton.setText(R.string.wp_two_factor_authenticate_code_button);

        resendCodeTextView.setText(R.string.wp_two_factor_resend_code_label);
        resendCodeButton.setText(getString(R.string.wp_two_factor_resend_code_button));
    }

    /**
     * Sends the request to deliver a code and reports the result through onDeliverResponse or
     * onDeliverError. With isResend false, a successful delivery shows no toast.
     */
    private void requestCode(final boolean isResend) {
        // Both guards return silently and show no error, so the resend button disabled by
        // resendCode stays disabled in these cases.
        if (getUserContext() == null || getUserContext().getUser() == null) {
            return; // can't make this request without a user
        } else if (getDeliveryMethod() == TwoFactorDeliveryMethod.TOTP) {
            return; // TOTP codes aren't delivered
        }

        UserContext userContext = getUserContext();
        IPEUser user = userContext.getUser();
        String userID = user.getAppID();
        IWebService<DeliverTwoFactorCodeResponse> webService;

        // Login workflows use the legacy send call, which also needs a device identifier derived
        // from the user; every other workflow passes the workflow itself to the newer call.
        if (getWorkflow().isLoginWorkflow()) {
            String deviceIdentifier = DeviceUtil.getDeviceId(user);
            webService = TwoFactorWebServiceProvider.getInstance().createLegacySendCodeRequest(userContext, getDeliveryMethod(), userID, deviceIdentifier, isResend);
        } else {
            webService = TwoFactorWebServiceProvider.getInstance().createSendCodeRequest(userContext, getDeliveryMethod(), userID, isResend, getWorkflow());
        }

        // The lambda captures isResend, so the response handler knows whether to confirm the
        // resend with a toast.
        webService.setCompleteListener(response -> onDeliverResponse(isResend, response));
        webService.setErrorListener(this::onDeliverError);
        webService.run();
    }

    /**
     * Expects a context, which onDetach ensures by calling it before the superclass detaches.
     */
    private void hideOnboardingLoading(IOnboardingComponentAPI onboardingComponentAPI) {
        onboardingComponentAPI.hideOnboardingLoadingIndicator(requireContext());
    }

    /**
     * The parameter is named showConfirmation but receives isResend: only a manual resend shows a
     * confirmation. A null response counts as a delivery failure.
     */
    private void onDeliverResponse(boolean showConfirmation, DeliverTwoFactorCodeResponse deliverTwoFactorCodeResponse) {
        if (getContext() == null) {
            return;
        } else if (deliverTwoFactorCodeResponse == null) {
            showResendFailure();
            return;
        }

        // Any status other than CodeDelivered, on the first automatic send as well as on a resend,
        // goes to the resend failure handling.
        if (deliverTwoFactorCodeResponse.getDeliveryStatus() == TwoFactorDeliveryStatus.CodeDelivered) {
            if (showConfirmation) {
                showCodeResent();
            }
        } else {
            showResendFailure();
        }
    }

    /**
     * The exception is not inspected; every transport failure is handled the same way as a failed
     * delivery status.
     */
    private void onDeliverError(WebServiceFailedException wsException) {
        if (getContext() == null) {
            return;
        }

        showResendFailure();
    }

    /**
     * Reads the typed code and the trust choice, builds the matching validation call and shows the
     * blocking overlay before running it.
     */
    private void submitCode() {
        if (codeEditText.getText() == null || getUserContext() == null || getUserContext().getUser() == null) {
            return; // nothing to do if we can't get the code or user
        }

        // Surrounding whitespace is trimmed, so " 123456 " is sent as "123456".
        String codeToSubmit = codeEditText.getText().toString().trim();
        // The switch value counts only when trusting is allowed; a checked switch in a hidden
        // container is sent as false.
        boolean shouldTrustDevice = false;
        if (getTwoFactorInformation() != null && getTwoFactorInformation().canTrustDevice(getWorkflow())) {
            shouldTrustDevice = trustDeviceSwitch.isChecked();
        }

        UserContext userContext = getUserContext();
        TrustedDevice trustedDevice = new TrustedDevice(userContext.getUser());

        IWebService<AuthenticateTwoFactorCodeResponse> webService;
        boolean isStandaloneTOTP = getDeliveryMethod() == TwoFactorDeliveryMethod.TOTP;
        boolean isPostLoginWorkflow = getWorkflow().isPostLoginWorkflow();

        // Only a non-TOTP login uses the legacy validate call. TOTP in a login workflow and every
        // non-login workflow use the newer call, which takes the standalone-TOTP and post-login
        // flags.
        if (getWorkflow().isLoginWorkflow() && getDeliveryMethod() != TwoFactorDeliveryMethod.TOTP) {
            webService = TwoFactorWebServiceProvider.getInstance().createLegacyValidateCodeRequest(userContext, codeToSubmit, shouldTrustDevice, trustedDevice);
        } else {
            webService = TwoFactorWebServiceProvider.getInstance().createValidateCodeRequest(userContext, codeToSubmit, isStandaloneTOTP, isPostLoginWorkflow, shouldTrustDevice, trustedDevice);
        }

        webService.setCompleteListener(this::onAuthenticateResponse);
        webService.setErrorListener(this::onAuthenticateError);

        // The overlay goes up before run, so taps are blocked for the whole request; both
        // showSuccess and showFailure hide it again.
        loadingView.setVisibility(View.VISIBLE);
        webService.run();
    }

    /**
     * A null response is treated like an unknown failure, so the overlay is cleared and the field
     * is reset.
     */
    private void onAuthenticateResponse(AuthenticateTwoFactorCodeResponse twoFactorCodeResponse) {
        if (getContext() == null) {
            return;
        } else if (twoFactorCodeResponse == null) {
            // just show a generic failure
            showFailure(TwoFactorAuthenticationStatus.Unknown);
            return;
        }

        // Only Success counts as success; every other status, including Unknown, goes to
        // showFailure, which picks its message from that status.
        TwoFactorAuthenticationStatus status = twoFactorCodeResponse.getAuthenticationStatus();
        if (status == TwoFactorAuthenticationStatus.Success) {
            showSuccess(status);
        } else {
            showFailure(status);
        }
    }

    /**
     * Maps every transport error to the Unknown status, so the user sees the generic failure text.
     */
    private void onAuthenticateError(WebServiceFailedException wsException) {
        if (getContext() == null) {
            return;
        }

        showFailure(TwoFactorAuthenticationStatus.Unknown);
    }

    /**
     * Any status other than Success plays the failure animation. The callback goes to a new
     * main-looper Handler that is never cancelled, so it runs even if the fragment has detached by
     * then.
     */
    private void playIconAnimation(TwoFactorAuthenticationStatus twoFactorAuthenticationStatus, Runnable onCompleteRunnable) {
        int iconPath = twoFactorAuthenticationStatus == TwoFactorAuthenticationStatus.Success ? R.raw.wp_two_factor_icon_animated_success : R.raw.wp_two_factor_icon_animated_failure;
        gifView.playGif(iconPath, 0);

        // Failures pass null and run no callback, so the user stays on the screen to retry.
        if (onCompleteRunnable != null) {
            new Handler(Looper.getMainLooper()).postDelayed(onCompleteRunnable, 1330L);
        }
    }

    /**
     * Hides the keyboard, announces success, blocks further input and then, after the animation
     * delay, leaves the screen through onSuccessNavigate.
     */
    private void showSuccess(TwoFactorAuthenticationStatus twoFactorAuthenticationStatus) {
        loadingView.setVisibility(View.GONE);

        if (getActivity() != null && getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getView() is checked along with the activity, since the view may be gone while the
            // activity is present.
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }

        if (getContext() != null) {
            AccessibilityUtil.announceForAccessibility(getContext(), R.string.wp_two_factor_authentication_success_accessibility_announcement);
        }

        // A clickable full-size view added on top swallows taps during the animation, so the code
        // cannot be submitted twice before navigation.
        if (getView() != null) {
            View capturingView = new View(getContext());
            capturingView.setClickable(true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) getView()).addView(capturingView, params);
        }

        // Navigation waits for the animation delay instead of running here.
        playIconAnimation(twoFactorAuthenticationStatus, this::onSuccessNavigate);
    }

    /**
     * Opens the onboarding screen as a drill-down on top of this one, so backing out of it returns
     * here.
     */
    private void openHelp() {
        if (componentHost == null) {
            return;
        }

        TwoFactorOnboardingFragment onboardingFragment = TwoFactorOnboardingFragment.newInstance(getUserContext(), getWorkflow(), getTwoFactorInformation());
        componentHost.pushFragment(onboardingFragment, NavigationType.DRILLDOWN);
    }

    /**
     * pendingReplacement is raised before the push and cleared only if the host accepts it. A busy
     * host leaves the flag set, and the next onStart retries.
     */
    private void openReplacement() {
        if (componentHost == null) {
            return;
        }

        pendingReplacement = true;

        TwoFactorOptInConfirmationFragment optInConfirmationFragment = TwoFactorOptInConfirmationFragment.newInstance(getUserContext(), getWorkflow());
        if (!componentHost.isHostBusy()) {
            componentHost.pushFragment(optInConfirmationFragment, NavigationType.REPLACEMENT);
            pendingReplacement = false;
        }
    }

    /**
     * OPT_IN and OPT_OUT end by replacing this screen with the confirmation screen; every other
     * workflow reports success to the host with the arguments true and false.
     */
    private void onSuccessNavigate() {
        if (getWorkflow() == TwoFactorWorkflow.OPT_IN || getWorkflow() == TwoFactorWorkflow.OPT_OUT) {
            // opt-in and opt-out don't continue navigation from this fragment's listener
            openReplacement();
        } else {
            if (navigationListener != null) {
                navigationListener.finishTwoFactor(true, false);
            }
        }
    }

    /**
     * Clears the field, hides the overlay, shows the message, vibrates and plays the failure
     * animation. The haptic flag makes the long-press vibration ignore the system setting.
     */
    private void showFailure(TwoFactorAuthenticationStatus twoFactorAuthenticationStatus) {
        resetCodeInput();
        loadingView.setVisibility(View.GONE);
        showErrorMessage(twoFactorAuthenticationStatus);
        if (getView() != null) {
            getView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }

        playIconAnimation(twoFactorAuthenticationStatus, null);
    }

    /**
     * AccountDisabled and MustLogout appear in an alert whose OK button leaves the screen. Every
     * other status gets a long error toast, and the user may try again.
     */
    private void showErrorMessage(TwoFactorAuthenticationStatus status) {
        String title = status.getTitleForErrorMessage(getContext());
        String errorMessage = status.getErrorMessage(getContext(), getWorkflow());

        if (status == TwoFactorAuthenticationStatus.AccountDisabled || status == TwoFactorAuthenticationStatus.MustLogout) {
            // account disabled and must logout messages are shown in an alert
            AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.createForOrganization(getContext(), getUserContext(), title, errorMessage, false);
            alertDialogFragment.setOkButton(getContext(), this::onErrorDialogClosed);

            // When the alert cannot be shown because the host is missing or busy, the screen is
            // left at once without it.
            if (componentHost != null && !componentHost.isHostBusy()) {
                componentHost.pushFragment(alertDialogFragment, NavigationType.ALERT);
            } else {
                navigateBack();
            }
        } else {
            ToastUtil.makeErrorToast(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The dialog and button index are ignored; closing the alert always leaves the screen.
     */
    private void onErrorDialogClosed(DialogInterface dialogInterface, int i) {
        navigateBack();
    }

    /**
     * Leaves the screen after a blocking failure. OPT_IN and OPT_OUT finish the activity with
     * result code 10001; other workflows report failure to the host with the arguments false and
     * false.
     */
    private void navigateBack() {
        if (getWorkflow() == TwoFactorWorkflow.OPT_IN || getWorkflow() == TwoFactorWorkflow.OPT_OUT) {
            if (getActivity() != null) {
                getActivity().setResult(10001);
                getActivity().finish();
            }
        } else if (navigationListener != null) {
            navigationListener.finishTwoFactor(false, false);
        }
    }

    /**
     * Used for every failed delivery, whether the first automatic send or a resend, and always
     * ends by enabling the resend button again.
     */
    private void showResendFailure() {
        setAccessibilityFocus(resendCodeButton);
        // The error toast is shown only when the organization has a non-empty brand name; without
        // one, just the focus move and the re-enabled button happen.
        if (getUserContext() != null && getUserContext().getOrganization() != null && !StringUtils.isNullOrEmpty(getUserContext().getOrganization().getMyChartBrandName())) {
            String errorMessage = getString(R.string.wp_two_factor_error_send_code_failure);
            ToastUtil.makeErrorToast(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        }

        resendCodeButton.setDisabled(false);
    }

    /**
     * Confirms a manual resend, naming the destination when display text for it exists. Only Email
     * and SMS have cases; for any other method the toast text stays empty.
     */
    private void showCodeResent() {
        String destination;
        String confirmation = "";
        switch (getDeliveryMethod()) {
            case Email:
                destination = getTwoFactorInformation() != null ? getTwoFactorInformation().getEmailAddressForDisplay(getWorkflow()) : "";
                if (!StringUtils.isNullOrEmpty(destination)) {
                    confirmation = getString(R.string.wp_two_factor_resend_code_confirmation_with_receiving_location, destination);
                } else {
                    confirmation = getString(R.string.wp_two_factor_resend_code_confirmation_email);
                }
                break;
            case SMS:
                destination = getTwoFactorInformation() != null ? getTwoFactorInformation().getPhoneNumberForDisplay(getWorkflow()) : "";
                if (!StringUtils.isNullOrEmpty(destination)) {
                    confirmation = getString(R.string.wp_two_factor_resend_code_confirmation_with_receiving_location, destination);
                } else {
                    confirmation = getString(R.string.wp_two_factor_resend_code_confirmation_sms);
                }
                break;
        }

        ToastUtil.makeConfirmationToast(getContext(), confirmation, Toast.LENGTH_LONG).show();
        resendCodeButton.setDisabled(false);
    }

    /**
     * Static because it needs only the view, which lets setAccessibilityFocus post it as a plain
     * lambda.
     */
    private static void sendFocusEvent(View view) {
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    private void onOnboardingClick(View onClickView) {
        openHelp();
    }

    private void onAuthenticateClick(View onClickView) {
        submitCode();
    }

    private void onResendClick(View onClickView) {
        resendCode();
    }

    /**
     * Consumes the touch events on the full screen loading view to block the events from reaching the screen beyond the fragment.
     */
    private static boolean onTouchConsume(View onTouchView, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Returns null when the arguments or the key are missing; callers treat that as having no user
     * and stop.
     */
    private UserContext getUserContext() {
        return getArguments() != null && getArguments().containsKey(ARG_USER_CONTEXT) ? (UserContext) getArguments().getParcelable(ARG_USER_CONTEXT) : null;
    }

    /**
     * Never returns null. Missing arguments fall back to UNKNOWN, so the many isLoginWorkflow and
     * isPostLoginWorkflow calls cannot throw.
     */
    private TwoFactorWorkflow getWorkflow() {
        if (getArguments() != null && getArguments().containsKey(ARG_TWO_FACTOR_WORKFLOW)) {
            TwoFactorWorkflow argWorkflow = (TwoFactorWorkflow) getArguments().getSerializable(ARG_TWO_FACTOR_WORKFLOW);
            if (argWorkflow != null) {
                return argWorkflow;
            }
        }

        return TwoFactorWorkflow.UNKNOWN;
    }

    /**
     * Falls back to None, which matches none of the SMS, Email or TOTP branches in the switches.
     */
    private TwoFactorDeliveryMethod getDeliveryMethod() {
        if (getArguments() != null && getArguments().containsKey(ARG_DELIVERY_METHOD)) {
            TwoFactorDeliveryMethod argMethod = (TwoFactorDeliveryMethod) getArguments().getSerializable(ARG_DELIVERY_METHOD);
            if (argMethod != null) {
                return argMethod;
            }
        }

        return TwoFactorDeliveryMethod.None;
    }

    /**
     * Returns null when the arguments are missing; every caller null-checks the result before
     * using it.
     */
    private TwoFactorInformation getTwoFactorInformation() {
        return getArguments() != null && getArguments().containsKey(ARG_TWO_FACTOR_WORKFLOW) ? (TwoFactorInformation) getArguments().getSerializable(ARG_TWO_FACTOR_INFO) : null;
    }

    /**
     * Tints the trust switch with the organization's tint color, and on post-login screens also
     * paints the root with the brand background. It does nothing when there is no organization or
     * theme.
     */
    private void applyBranding(View rootView) {
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }

        IPETheme theme = getUserContext().getOrganization().getTheme();
        if (theme == null) {
            return;
        }

        int brandedColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
        UiUtil.tintSwitch(trustDeviceSwitch, brandedColor);

        // Post-login screens sit on the branded background, so the code field's parent gets a
        // white background drawable to stay readable.
        if (getWorkflow().isPostLoginWorkflow()) {
            brandedColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
            rootView.setBackgroundColor(brandedColor);
            ((View) codeEditText.getParent()).setBackgroundResource(R.drawable.wp_two_factor_code_entry_background_white);
        }
    }
}

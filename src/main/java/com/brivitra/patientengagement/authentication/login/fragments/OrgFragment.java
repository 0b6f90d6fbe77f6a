/*
 * Shows one organization's login options and keeps them current: onCreate finds the organization
 * in the activity's LoginLiveModel by the ID in its arguments, registers for its updates and
 * listens for SAML login broadcasts. populateViews and onLoginMethodsChanged rebuild the views
 * from _org whenever the view is made or the organization changes. onResume may auto-start sign
 * up, biometric or passcode login; a secondary login that fails for good is turned off and the
 * buttons rebuilt. Removing the organization edits the favorites string and tells the login screen
 * by broadcast.
 */
package com.brivitra.patientengagement.authentication.login.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.activities.SAMLLoginActivity;
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMenuItem;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod;
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager;
import com.brivitra.patientengagement.authentication.login.views.UsernameAndLoginContainer;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

/**
 * One page of the login pager: the logo, info banner, username and password, the secondary and
 * custom login methods and the extra features of one organization. It also receives the result of
 * a SAML login started from one of its login methods.
 */
public class OrgFragment extends Fragment implements OrganizationLoginHelper.IOrganizationUpdateListener {
    /**
     * Argument key for the organization ID; getInstance saves only the ID, never the
     * OrganizationLogin itself.
     */
    private static final String ORG_ID_KEY = "OrgFragment.OrgId";

    /**
     * Shared with the activity, so every page reads the same organizations and auto-start flags.
     */
    private LoginLiveModel _loginModel;
    /**
     * Null when the model has no organization with the saved ID; then the page stays empty and
     * nothing auto-starts. onOrgUpdated replaces it with the newer object.
     */
    private OrganizationLogin _org;
    /**
     * Remembered so a rebuild by populateViews keeps the remove button in the same state.
     */
    private boolean _isEditing = false;

    /**
     * The view fields stay null until onCreateView runs; populateViews checks _scrollView and
     * onLoginMethodsChanged checks _secondaryLoginList before touching any.
     */
    private ScrollView _scrollView;
    private ImageLoaderImageView _logoView;
    private View _infoBanner;
    private ImageView _infoBannerIcon;
    private TextView _infoBannerText;
    private UsernameAndLoginContainer _usernameAndLoginContainer;
    private LinearLayout _secondaryLoginList;
    private LinearLayout _featureList;
    private CoreButton _removeOrgButton;

    /**
     * The organization goes into the arguments by its ID and is looked up again in the activity's
     * login model, so a recreated page finds the same organization. Every page looks the same, so
     * isFirstPage changes nothing.
     */
    public static OrgFragment getInstance(OrganizationLogin org, boolean isFirstPage) {
        OrgFragment fragment = new OrgFragment();
        Bundle args = new Bundle();
        args.putString(ORG_ID_KEY, org.getOrgId());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A SAML login finishes in SAMLLoginActivity, which broadcasts the username and token; the page
     * of that organization then logs in with the token.
     */
    private final BroadcastReceiver _samlLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String orgId = intent.getStringExtra(SAMLLoginActivity.EXTRA_SAML_LOGIN_ORG_ID);
            // Every page registers for the same action, so each ignores a broadcast whose ID does
            // not name its own organization.
            if (_org == null || !isCorrectOrgId(orgId)) {
                return;
            }
            // A missing username or token extra arrives here as null.
            LoginHelper.performTokenLogin(_org,
                    intent.getStringExtra(SAMLLoginActivity.EXTRA_SAML_LOGIN_USERNAME),
                    intent.getStringExtra(SAMLLoginActivity.EXTRA_SAML_LOGIN_TOKEN),
                    false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, not the fragment, so the model outlives page recreation and is
        // shared by all pages.
        _loginModel = new ViewModelProvider(requireActivity()).get(LoginLiveModel.class);
        // requireArguments throws if the page has no arguments bundle.
        _org = _loginModel.getOrganization(requireArguments().getString(ORG_ID_KEY));
        if (_org != null) {
            // onOrgUpdated then keeps _org and the views current.
            _loginModel.addListener(_org, this);
        }
        // Registered in onCreate and removed in onDestroy, so a SAML result still arrives while
        // the view is gone but the fragment lives.
        BroadcastManager.registerReceiverForAction(requireContext(), _samlLoginReceiver, SAMLLoginActivity.ACTION_SAML_LOGIN);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_login_org, container, false);
        _scrollView = view.findViewById(R.id.wp_scroll_view);
        _logoView = view.findViewById(R.id.wp_logo_view);
        _infoBanner = view.findViewById(R.id.wp_info_banner);
        _infoBannerIcon = view.findViewById(R.id.wp_info_banner_icon);
        _infoBannerText = view.findViewById(R.id.wp_info_banner_text);
        _usernameAndLoginContainer = view.findViewById(R.id.wp_username_password);
        _secondaryLoginList = view.findViewById(R.id.wp_secondary_login_list);
        _featureList = view.findViewById(R.id.wp_login_features);
        _removeOrgButton = view.findViewById(R.id.wp_remove_org_button);
        _removeOrgButton.setOnClickListener(v -> removeOrg());
        // Fills the new views from _org; the same call runs again whenever the organization is
        // updated.
        populateViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the model decides again each time the page comes back.
        autoStartLoginIfNeeded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // requireContext still works in onDestroy, since the fragment is detached only afterwards.
        BroadcastManager.unregisterReceiver(requireContext(), _samlLoginReceiver);
    }

    @Override
    public void onOrgUpdated(OrganizationLogin result) {
        // An update for another organization ID is ignored; a match replaces _org, so later clicks
        // use the new object.
        if (isCorrectOrgId(result.getOrgId())) {
            _org = result;
            populateViews();
        }
    }

    public boolean isCorrectOrgId(String orgId) {
        // False whenever _org is null, whatever the ID.
        return _org != null && StringUtils.equalsNullSafe(_org.getOrgId(), orgId);
    }

    /**
     * Fills every view from the organization; the views may not exist yet when an update arrives
     * first.
     */
    public void populateViews() {
        Context context = getContext();
        // _scrollView stands for all the views, since onCreateView assigns them together.
        if (_org == null || context == null || _scrollView == null) {
            return;
        }

        _logoView.setContentDescription(_org.getPhonebookEntry().getMyChartBrandName());
        _logoView.loadImage(_org.getOrgLogo(context), null, null, null, null);

        // The banner opens its more info link when it has one.
        _infoBanner.setVisibility(_org.hasInfoBanner() ? View.VISIBLE : View.GONE);
        _infoBannerText.setText(_org.getInfoBannerText(context));
        _infoBannerIcon.setImageResource(_org.isBannerWarning() ? R.drawable.warning_banner_icon : R.drawable.wp_icon_info);
        // Without a more info link the listener is cleared with null, so a click target from an
        // earlier update does not remain.
        _infoBanner.setOnClickListener(_org.hasMoreInfo() ? v -> PreloginDeeplinkManager.handleDeeplink(context, _org, _org.getMoreInfoEpicHttp()) : null);

        _usernameAndLoginContainer.bind(_org);
        // The secondary buttons are rebuilt in the same pass; onLoginMethodsChanged also runs
        // alone after a secondary method is turned off.
        onLoginMethodsChanged();

        // Cleared first because this runs on every update; otherwise the feature buttons would
        // pile up.
        _featureList.removeAllViews();
        for (LoginFeature feature : _org.getLoginFeatures()) {
            _featureList.addView(createMenuItemButton(context, LoginHelper.populateMissingInfo(context, feature)));
        }
        // Reapplies the saved edit state to the freshly filled page.
        toggleEditMode(_isEditing);
    }

    /**
     * Rebuilds the secondary login buttons (biometrics and passcode, when the organization has them
     * turned on for this device) and the custom login methods, leaving out a SAML method the user
     * is already logged in with.
     */
    public void onLoginMethodsChanged() {
        Context context = getContext();
        if (_org == null || context == null || _secondaryLoginList == null) {
            return;
        }

        // Built from scratch each time: biometrics first, then passcode, then the custom methods
        // in the organization's order.
        _secondaryLoginList.removeAllViews();
        if (_org.getPhonebookEntry().isBiometricLoginEnabled(context)) {
            _secondaryLoginList.addView(createButton(context, getString(R.string.wp_login_biometric_button), v -> startBiometricLogin()));
        }
        if (_org.getPhonebookEntry().isPasscodeEnabled()) {
            _secondaryLoginList.addView(createButton(context, getString(R.string.wp_login_passcode_button), v -> startPasscodeLogin()));
        }
        for (LoginMethod method : _org.getLoginMethods()) {
            // A method is dropped only when it is a SAML method and SAMLLoginActivity says to hide
            // it; every non-SAML method stays.
            if (!SAMLLoginActivity.isSamlLoginMethod(method) || !SAMLLoginActivity.shouldHideSamlLoginMethod(method)) {
                _secondaryLoginList.addView(createMenuItemButton(context, method));
            }
        }
        // An empty list is hidden, e.g. no biometrics, no passcode and only a hidden SAML method
        // leaves zero children.
        _secondaryLoginList.setVisibility(_secondaryLoginList.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public void scrollToTop() {
        if (_scrollView != null) {
            _scrollView.scrollTo(0, 0);
        }
    }

    /**
     * In edit mode the page offers removing its organization from the favorites.
     */
    public void toggleEditMode(boolean isEditing) {
        // Stored even before the views exist, so populateViews applies it once they do.
        _isEditing = isEditing;
        if (_removeOrgButton != null) {
            _removeOrgButton.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        }
    }

    public void putFocusBackBeforeLoginAttempt() {
        if (_usernameAndLoginContainer != null) {
            _usernameAndLoginContainer.putFocusBackBeforeLoginAttempt();
        }
    }

    private CoreButton createButton(Context context, String text, View.OnClickListener listener) {
        // Each button takes the organization's login theme, so _org must be set when this runs.
        CoreButton button = new CoreButton(context);
        button.setType(CoreButton.ButtonType.STANDARD);
        button.setText(text);
        button.setThemeOverride(_org.getLoginTheme());
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Login methods and features are deep links that the prelogin deep link manager opens.
     */
    private CoreButton createMenuItemButton(Context context, LoginMenuItem item) {
        // The click reads _org when pressed, so a button made before an update links with the
        // newer organization.
        CoreButton button = createButton(context, item.getName(), v -> PreloginDeeplinkManager.handleDeeplink(context, _org, item.getUri()));
        // The icon is resolved against the context first; a feature's filled-in icon is the
        // fallback.
        IImageDataSource icon = item.getIcon(context);
        if (icon == null && item instanceof LoginFeature) {
            icon = ((LoginFeature) item).getIcon();
        }
        button.setImageSource(icon, true, null);
        return button;
    }

    /**
     * A sign up or login requested for this organization (by a deep link, for example) starts
     * once its page is shown, unless auto start is suppressed.
     */
    private void autoStartLoginIfNeeded() {
        IAuthenticationComponentHostingApplication hostingApplication = IAuthenticationComponentHostingApplication.getInstance();
        if (_org == null || hostingApplication == null) {
            return;
        }
        // Sign up takes priority over login, and the suppress flag blocks only auto login, not
        // auto sign up.
        if (_loginModel.shouldAutoStartSignUp(_org)) {
            hostingApplication.launchSignUpWorkflow(requireContext(), _org.getPhonebookEntry(), _org.getLoginTheme());
        } else if (!_loginModel.getSuppressAutoStartLogin() && _loginModel.shouldAutoStartLogin(_org)) {
            // Biometrics is preferred; passcode starts only when biometrics is off, and with
            // neither nothing starts.
            if (_org.getPhonebookEntry().isBiometricLoginEnabled(requireContext())) {
                startBiometricLogin();
            } else if (_org.getPhonebookEntry().isPasscodeEnabled()) {
                startPasscodeLogin();
            }
        }
    }

    private void startBiometricLogin() {
        IAuthenticationComponentHostingApplication hostingApplication = IAuthenticationComponentHostingApplication.getInstance();
        if (hostingApplication == null) {
            return;
        }
        String orgId = _org.getOrgId();
        // Read once, so the prompt and the success callback use the same username.
        String username = hostingApplication.getDeviceTokenLoginUsername(orgId);
        BiometricUtils.showBiometricPrompt(this, username, new BiometricUtils.IOnBiometricLogin() {
            @Override
            public void onSuccess(BiometricPrompt.AuthenticationResult result) {
                // Without a crypto object there is no cipher to get the stored token with, so the
                // success is dropped silently.
                if (result.getCryptoObject() == null) {
                    return;
                }
                String token = hostingApplication.getDeviceBiometricLoginToken(orgId, result.getCryptoObject().getCipher());
                LoginHelper.performDeviceTokenLogin(_org, username, token, true);
            }

            @Override
            public void onBiometricsChanged() {
                // All three failures end the same way and differ only in the result code, which
                // picks the message shown.
                onSecondaryLoginDisabled(OrganizationLogin.LoginAttemptType.Biometric, LoginResultCode.SECONDARY_LOGIN_DEVICE_BIOMETRIC_CHANGED);
            }

            @Override
            public void onMaxAttempts() {
                onSecondaryLoginDisabled(OrganizationLogin.LoginAttemptType.Biometric, LoginResultCode.SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED);
            }

            @Override
            public void onPermanentLockout() {
                onSecondaryLoginDisabled(OrganizationLogin.LoginAttemptType.Biometric, LoginResultCode.SECONDARY_LOGIN_DEVICE_BIOMETRIC_PERMANENT_LOCKOUT);
            }
        }, orgId);
    }

    private void startPasscodeLogin() {
        int tintColor = _org.getLoginTheme().getBrandedColor(requireContext(), IPETheme.BrandedColor.TINT_COLOR);
        EnterPasscodeDialogFragment dialog = EnterPasscodeDialogFragment.getInstance(tintColor, _org.getOrgId());
        dialog.setOnPasscodeListener(new EnterPasscodeDialogFragment.IPasscodeListener() {
            @Override
            public void onPasscodeSuccess(String deviceTokenUsername, String deviceTokenPassword) {
                LoginHelper.performDeviceTokenLogin(_org, deviceTokenUsername, deviceTokenPassword, false);
            }

            @Override
            public void onPasscodeOutOfAttempts() {
                onSecondaryLoginDisabled(OrganizationLogin.LoginAttemptType.Passcode, LoginResultCode.SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED);
            }
        });
        // Shown in the child fragment manager, so the dialog belongs to this page.
        dialog.show(getChildFragmentManager(), null);
    }

    /**
     * Turns off the secondary login method that failed for good, refreshes the buttons and tells
     * the user when the result code has a message.
     */
    private void onSecondaryLoginDisabled(OrganizationLogin.LoginAttemptType attemptType, LoginResultCode resultCode) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Set first because disableSecondaryLoginMethodForLastAttempt works from the last attempt
        // recorded on the organization.
        _org.setLastAttemptType(attemptType);
        _org.disableSecondaryLoginMethodForLastAttempt(context);
        // Rebuilds the buttons so they match the method just turned off.
        onLoginMethodsChanged();
        String message = resultCode.getErrorMessage(context, _org, null);
        // A result code with no message turns the method off without an alert.
        if (message != null) {
            AlertUtil.AlertDialogFragment alert = AlertUtil.create(context, null, resultCode.getErrorTitle(context, _org, null), message, true);
            alert.setOkButton(context, null);
            alert.show(getChildFragmentManager(), null);
        }
    }

    /**
     * Takes the organization off the favorites list that addWebServerToPreferred builds ("a^b^")
     * and tells the login screen, which rebuilds its pages.
     */
    private void removeOrg() {
        Context context = getContext();
        if (_org == null || context == null) {
            return;
        }
        // Favorites live in the "_sys" preferences as one string of IDs, each followed by ^.
        SharedPreferences prefs = context.getSharedPreferences("_sys", Context.MODE_PRIVATE);
        StringBuilder webServers = new StringBuilder();
        // Rebuilds the string without this ID, e.g. "a^b^c^" without b gives "a^c^"; the empty
        // piece from a missing or empty value is skipped.
        for (String webServer : prefs.getString(OrganizationLoginHelper.PREF_WEBSERVERS, "").split("\\^")) {
            if (!webServer.isEmpty() && !webServer.equals(_org.getOrgId())) {
                webServers.append(webServer).append("^");
            }
        }
        // commit writes synchronously, so the list is saved before the login screen reacts to the
        // broadcast.
        prefs.edit().putString(OrganizationLoginHelper.PREF_WEBSERVERS, webServers.toString()).commit();
        BroadcastManager.sendBroadcast(context, new Intent(LoginFragment.ACTION_ORG_REMOVED));
    }
}

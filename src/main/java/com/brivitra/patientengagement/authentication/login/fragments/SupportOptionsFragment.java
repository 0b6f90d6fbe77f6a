/*
 * Shows a full-screen dialog of help options for one organization before sign-in. When a
 * reportable issue is passed in, the title switches to a server-error message. The organization id
 * and the optional issue travel in the fragment arguments set by getInstance. The organization
 * itself is looked up in an activity-scoped LoginLiveModel each time it is needed. Both
 * onCreateView and every change to the model's organization list rerun setViewStrings and
 * setupSupportOptions, which rebuild the buttons from the organization's support features, or from
 * its phonebook FAQ, phone and email entries when that list is empty. Each button hands its
 * deeplink to PreloginDeeplinkManager, and mail links carry a standard subject and issue-info body
 * unless they set their own.
 */
package com.brivitra.patientengagement.authentication.login.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.model.ReportableIssue;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class SupportOptionsFragment extends DialogFragment implements Observer<List<OrganizationLogin>> {
    /**
     * Argument keys under which getInstance stores the organization id and the optional
     * ReportableIssue, read back by getOrganization and getReportableIssue; the third key names a
     * mail-URI query parameter rather than an argument.
     */
    private static final String KEY_ORG_ID = "Org_Id";
    private static final String KEY_REPORTABLE_ISSUE_INFO = "ReportableIssue";
    private static final String KEY_SHOULD_TRANSLATE_DIAGNOSTIC = "shouldtranslatediagnostic";

    private TextView _titleView;
    private TextView _textView;
    private TextView _subtextView;
    private LinearLayout _supportOptionsContainer;
    private LoginLiveModel _loginModel;
    /**
     * Placeholder token that populateMnemonic replaces, wherever it appears in a mail feature's
     * URI, with the result of SupportOptionsFragmentKt.issueInfoMnemonic.
     */
    private static final String mnemonic = "MyChartDiagnosticInfoMnemonic";

    /**
     * Puts the inputs in the arguments Bundle, which the fragment framework keeps when the
     * fragment is recreated; reportableIssue may be null, which selects the plain help wording.
     */
    public static SupportOptionsFragment getInstance(String organizationId, ReportableIssue reportableIssue){
        SupportOptionsFragment fragment = new SupportOptionsFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ORG_ID, organizationId);
        args.putParcelable(KEY_REPORTABLE_ISSUE_INFO, reportableIssue);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Runs when the observed organization list changes. The observer is bound to this fragment's
     * lifecycle, and LiveData delivers only while the fragment is started, which is after
     * onCreateView has bound the views these calls touch.
     */
    @Override
    public void onChanged(List<OrganizationLogin> organizations) {
        setViewStrings();
        setupSupportOptions();
    }

    /**
     * Adds Phonebook Support options
     */
    private void addPhonebookSupportOptions() {
        // Fallback used when the organization has no support features. Each non-null phonebook
        // entry becomes a button, in the order FAQ, phone, email, and a missing entry just drops
        // its button.
        OrganizationLogin organization = getOrganization();
        Context context = getContext();

        if (organization == null || context == null) {
            return;
        }

        // Add FAQ options
        String faqUri = organization.getPhonebookEntry().getSupportFaqUrl();
        // The FAQ URL is wrapped in an internal deeplink for an in-app web view. The phone number
        // and email below are wrapped the same way as tel: and mailto: targets for a native app.
        if (faqUri != null)
            addSupportOptionFromUri(LoginHelper.populateMissingInfoForFAQ(context, new LoginFeature("epichttp://internalwebview?url=" + faqUri)));

        // Add Phone options
        String phoneNumber = organization.getPhonebookEntry().getSupportPhoneNumber();
        if (phoneNumber != null)
            addSupportOptionFromUri(LoginHelper.populateMissingInfoForPhone(context, new LoginFeature("epichttp://nativeapp?androidappuri=tel:" + phoneNumber)));

        // Add Email options
        String supportEmail = organization.getPhonebookEntry().getSupportEmail();
        // The standard subject and body are appended right after the address, giving
        // mailto:<address>%3Fsubject=...%26body=....
        if (supportEmail != null)
            addSupportOptionFromUri(LoginHelper.populateMissingInfoForMail(context, new LoginFeature("epichttp://nativeapp?androidappuri=mailto:" + supportEmail + getStandardEmailInfo())));
    }

    /**
     * Adds an option button to the support options container on the Login screen with the given name, icon, and uri
     * If the uri is an incomplete epichttp uri, it gets filled in by the LoginHelper
     * @param loginFeature Login Feature used to determine what button is created (Name, Icon, and Uri).
     */
    private void addSupportOptionFromUri(LoginFeature loginFeature){
        // Returns without adding a button if the organization or the context is gone.
        OrganizationLogin organization = getOrganization();
        if (organization == null || getContext() == null)
            return;

        // Name, icon and URI are read from loginFeature below, after LoginHelper has filled in the
        // parts that the incomplete deeplink lacks.
        LoginHelper.populateMissingInfo(getContext(), loginFeature);

        CoreButton button = new CoreButton(requireContext());
        button.setThemeOverride(organization.getLoginTheme());
        button.setTone(ButtonTone.NEUTRAL);
        button.setText(loginFeature.getName());
        button.setImageSource(loginFeature.getIcon(), false, null);

        addSupportOptionButton(button);
        button.setOnClickListener(v -> handlePreloginDeeplink(loginFeature.getUri()));
    }

    /**
     * Adds a support option button view to the support options container
     * Sets the margins for the added button
     * @param buttonView The button to add to the container
     */
    private void addSupportOptionButton(View buttonView){
        // Every button gets the same side margin, and all but the first also get top spacing, so
        // the list starts flush with the container. This relies on setupSupportOptions clearing
        // the container first; otherwise the first new button would be treated as a later one.
        int margin = getResources().getDimensionPixelSize(R.dimen.wp_login_button_margin);
        int marginTop = getResources().getDimensionPixelSize(R.dimen.wp_login_button_spacing);
        if (_supportOptionsContainer.getChildCount() == 0)
            marginTop = 0;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, marginTop, margin, 0);
        _supportOptionsContainer.addView(buttonView, params);
    }

    private IPETheme getDefaultTheme() {
        // Returns the application-wide theme from the registered application component, or null
        // when no such component is registered.
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null)
            return applicationComponentAPI.getTheme();
        return null;
    }

    /**
     * Creates the body parameter for support emails
     * @return a string with the encoded body parameter
     */
    private String getStandardEmailBody(){
        StringBuilder builder = new StringBuilder();
        // '%26' is the percent-encoded '&'. It separates this body parameter from the subject that
        // getStandardEmailInfo places before it.
        builder.append("%26body=");
        builder.append(SupportOptionsFragmentKt.issueInfoMnemonic(this, false));
        return builder.toString();
    }

    private String getStandardEmailInfo(){
        return getStandardEmailSubject() + getStandardEmailBody();
    }

    /**
     * Creates the standard subject parameter for support emails
     * @return a string with the standard subject, or an empty string if it cannot be built
     */
    private String getStandardEmailSubject(){
        String errorTitle = "";
        // With a reportable issue the subject gains a server-error suffix, for example '<help
        // subject> - <error subject>'.
        if (getReportableIssue() != null)
            errorTitle = " - " + getResources().getString(R.string.wp_login_server_error_email_subject);

        // Any exception, including one from a null organization, is caught and yields an empty
        // subject, so the mail link is still built without it.
        try {
            String org = getOrganization().getPhonebookEntry().getMyChartBrandName() != null ? getOrganization().getPhonebookEntry().getMyChartBrandName() : "";
            String subject = getResources().getString(R.string.wp_login_email_help_subject, org) + errorTitle;
            // '%3F' is the percent-encoded '?' that starts the mailto query. The subject text
            // itself is URL-encoded as UTF-8.
            return "%3Fsubject=" + URLEncoder.encode(subject, String.valueOf(StandardCharsets.UTF_8));
        } catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Handles the given deeplink for the current organization before login
     */
    private void handlePreloginDeeplink(String deeplink){
        PreloginDeeplinkManager.handleDeeplink(getActivity(), getOrganization(), deeplink);
    }

    private static boolean parseBoolean(String value) {
        // Accepts '1', and 'true' in any letter case through Boolean.parseBoolean. Null, blank and
        // every other value give false; for example, 'yes' gives false.
        if (StringUtils.isBlank(value)) {
            return false;
        } else if (value.equals(Integer.toString(1))) {
            return true;
        }
        return Boolean.parseBoolean(value);
    }

    private String populateMnemonic(String query, boolean shouldTranslate) {
        // Replaces each occurrence of the placeholder in the URI with issue info, passing
        // shouldTranslate on to issueInfoMnemonic.
        return query.replaceAll(mnemonic, SupportOptionsFragmentKt.issueInfoMnemonic(this, shouldTranslate));
    }

    /**
     * Accessibility focus is sent to the given view after 500ms.
     * @param view Main view to send focus to
     */
    private void setAccessibilityFocus(final View view){
        if (getView() == null)
            return;

        // Sends the focus event 500 ms later through the fragment's root view. Nothing is
        // scheduled if that view does not exist yet.
        getView().postDelayed(() -> view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED), 500);
    }

    private void setViewStrings(){
        // Without a reportable issue, the generic help title is shown and the detail text is
        // hidden. With one, the title and the text both show the server-error wording.
        if (getReportableIssue() == null) {
            _titleView.setText(getResources().getString(R.string.wp_login_get_help_title));
            _textView.setVisibility(View.GONE);
        } else {
            _titleView.setText(getResources().getString(R.string.wp_login_server_error_title));
            _textView.setText(getResources().getString(R.string.wp_login_server_error_text));
        }
        // The brand name fills the subtext placeholder. When the organization or its brand name is
        // missing, an empty string is used instead.
        String organization = getOrganization() != null && getOrganization().getPhonebookEntry().getMyChartBrandName() != null ? getOrganization().getPhonebookEntry().getMyChartBrandName() : "";
        _subtextView.setText(getResources().getString(R.string.wp_login_get_help_subtext, organization));
    }

    /**
     * Creates support options buttons for support options in the organization's support options.
     * If support options are empty then it falls back to the Phonebook options.
     */
    private void setupSupportOptions(){
        // Clears the old buttons first, because this runs again on every organization-list change
        // and would otherwise append duplicates.
        _supportOptionsContainer.removeAllViews();
        OrganizationLogin organization = getOrganization();
        Context context = getContext();

        if (organization == null || context == null)
            return;

        // Configured support features take precedence; the phonebook entries are used only when
        // that list is empty.
        if (organization.getSupportFeatures().size() == 0)
            addPhonebookSupportOptions();
        else {
            for (LoginFeature feature : organization.getSupportFeatures()) {

                LoginFeature populatedFeature = LoginHelper.populateMissingInfo(context, feature);
                String uri = populatedFeature.getUri();

                // For mail links, the shouldtranslatediagnostic query parameter decides the
                // translate flag. The standard subject and body are appended only when the link
                // sets neither, so a link that sets only a subject gets no standard body.
                if (populatedFeature.getAppUriType() == LoginFeature.AppUriType.Mail) {
                    Map<String, String> params = populatedFeature.getNativeAppUriQueryParameters();
                    boolean shouldTranslate = parseBoolean(params.getOrDefault(KEY_SHOULD_TRANSLATE_DIAGNOSTIC, "false"));
                    if (!params.containsKey("body") && !params.containsKey("subject")) {
                        uri = uri + getStandardEmailInfo();
                    }
                    // Runs on the final URI, so a placeholder anywhere in the configured link is
                    // replaced.
                    uri = populateMnemonic(uri, shouldTranslate);
                }

                CoreButton button = new CoreButton(requireContext());
                Context buttonContext = requireContext();
                button.setTone(ButtonTone.NEUTRAL);
                button.setThemeOverride(organization.getLoginTheme());
                String label = populatedFeature.getName();
                if (populatedFeature.getAppUriType() == LoginFeature.AppUriType.Phone) {
                    label = StringUtils.toDisplayText(label);
                }
                button.setText(label);
                // Prefers the icon resolved against the context, and falls back to the feature's
                // plain icon when that returns null.
                if (populatedFeature.getIcon(buttonContext) != null) {
                    button.setImageSource(populatedFeature.getIcon(buttonContext), true, null);
                } else {
                    button.setImageSource(populatedFeature.getIcon(), true, null);
                }

                addSupportOptionButton(button);
                // uri is reassigned above, so the lambda cannot capture it directly. This final
                // copy holds this button's deeplink.
                final String deeplink = uri;
                button.setOnClickListener(v -> handlePreloginDeeplink(deeplink));
            }
        }
    }

    protected OrganizationLogin getOrganization() {
        // Returns null before onCreate has obtained the model, when no arguments are set, or when
        // no organization id was stored. Otherwise it returns what the model gives for that id.
        if (_loginModel == null || getArguments() == null)
            return null;
        if (getArguments().containsKey(KEY_ORG_ID)) {
            return _loginModel.getOrganization(getArguments().getString(KEY_ORG_ID));
        } else {
            return null;
        }
    }

    protected ReportableIssue getReportableIssue(){
        // Null when there are no arguments or no issue was stored, which selects the plain help
        // title and email subject.
        if (getArguments() == null)
            return null;

        if (getArguments().containsKey(KEY_REPORTABLE_ISSUE_INFO)) {
            return getArguments().getParcelable(KEY_REPORTABLE_ISSUE_INFO);
        } else {
            return null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null){
            // The model is scoped to the activity, so this dialog shares the instance with
            // everything else using that activity's ViewModelProvider. Without an activity the
            // model stays null, and getOrganization returns null.
            _loginModel = new ViewModelProvider(getActivity()).get(LoginLiveModel.class);
            // With this fragment as the owner, delivery follows the fragment lifecycle, and the
            // observer is removed when the fragment is destroyed.
            _loginModel.getOrganizations(getContext()).observe(this,this);
        }
        // The style has to be set before onCreateDialog builds the dialog, which is why it is set
        // here.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog's content is set, which happens
        // only after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View supportOptionsView = inflater.inflate(R.layout.wp_login_support_option_fragment, container, false);
        _titleView = supportOptionsView.findViewById(R.id.wp_support_options_title);
        _textView = supportOptionsView.findViewById(R.id.wp_support_options_text);
        _subtextView = supportOptionsView.findViewById(R.id.wp_support_options_subtext);
        _supportOptionsContainer = supportOptionsView.findViewById(R.id.wp_support_options_container);

        setViewStrings();
        setupSupportOptions();
        return supportOptionsView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Custom setup and styling for the fullscreen dialog window
        if (dialog != null) {
            Window window = dialog.getWindow();
            // Stretches the window over the whole screen but clears the fullscreen flag, so the
            // status bar stays visible and can be tinted below.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            IPETheme defaultTheme = getDefaultTheme();
            OrganizationLogin organization = getOrganization();
            // The status-bar tint comes from the organization's login theme, or from the
            // application default theme when no organization is found.
            int statusBarColor = (organization != null ? organization.getLoginTheme() : defaultTheme).getBrandedColor(getContext(), IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR);
            window.setStatusBarColor(statusBarColor);
        }
        // Moves accessibility focus to the main text, or to the subtext if the text view is
        // absent.
        setAccessibilityFocus((_textView != null ? _textView : _subtextView));
    }
}

package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;

import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.infectioncontrol.InfectionControlComponentAPI;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.fragments.RetainedDialogFragment;
import epic.mychart.android.library.general.AccessResult;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.personalize.PatientPersonalizer;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.SecondaryLoginUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.ThisDevice;

import java.util.ArrayList;
import java.util.List;

public class AccountSettingsFragment extends HostedFragment implements View.OnClickListener
{
    /**
     * deviceContainer is the root view returned by onCreateView; rowContainer is the child group
     * holding every settings row and is assigned only when onCreateView builds the rows rather
     * than the empty view.
     */
    private ViewGroup deviceContainer, rowContainer;
    /**
     * Kept so later updates can remove the current-device row and the delete-all button, and so
     * addThisDeviceRow can find the index of the family access, manage accounts or contact row it
     * places rows next to.
     */
    private View currentDeviceRow, deleteAllButton, familyAccessRow, manageAccountsRow, contactInfoRow;
    /**
     * pushRow is the fallback anchor for placing the "This Device" heading; defaultPersonRow stays
     * null unless the default-person row was added, which makes updateDefaultPersonRow a no-op.
     */
    private View pushRow, defaultPersonRow;
    /**
     * Views of the other-device rows only (not the current device), so removeDeviceRows can take
     * them all out of rowContainer at once.
     */
    private final List deviceRows = new ArrayList<>();
    private TextView myDevicesTitle, currentDeviceTitle; //We keep a reference to these so we can remove them later as needed

    /**
     * The switch fields stay null until their rows are built, so the setters and refresh paths
     * check for null before touching them.
     */
    private SwitchCompat pushToggle;
    private SwitchCompat arrivalToggle;
    private SwitchCompat covidToggle;

    private TextView passcodeChangeView;
    private SwitchCompat passcodeToggle;

    private SwitchCompat biometricToggle;

    private ImageView arrivalIcon;

    /**
     * The host activity, set in onAttach and cleared in onDetach; click and refresh methods check
     * it for null because they can run after detach.
     */
    private AccountSettingsActions listener;

    /**
     * Hides the preview when both values are empty; otherwise it fills it through
     * bindContactDisplay, which writes "---" for whichever one is missing.
     */
    private void bindEmailPhonePreview(TextView textView, String email, String phone) {
        if (!TextUtils2.isEmpty(email) || !TextUtils2.isEmpty(phone)) {
            textView.setVisibility(View.VISIBLE);
            bindContactDisplay(textView, email, phone);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the visible text and a separate content description: a missing field shows "---" on
     * screen but is read by accessibility services using the empty-field resource string. Example:
     * email empty, phone set gives "---" plus the phone on screen, and the empty-field text plus
     * the display-formatted phone in the description.
     */
    private void bindContactDisplay(TextView textView, String email, String phone) {
        // The display form is used only in the description; the visible text keeps the raw phone
        // value.
        String phone_text = StringUtils.toDisplayText(phone);
        String emailDescription;
        if (TextUtils2.isEmpty(email)) {
            emailDescription = getString(R.string.wp_account_settings_empty_field_accessibility_text);
            email = "---";
        } else {
            emailDescription = email;
        }

        String phoneDescription;
        if (TextUtils2.isEmpty(phone)) {
            phoneDescription = getString(R.string.wp_account_settings_empty_field_accessibility_text);
            phone = "---";
        } else {
            phoneDescription = phone_text;
        }

        // Both strings use the same contact-display format, so the visible and spoken text list
        // email and phone in the same order.
        String emailPhoneFormat = getString(R.string.wp_notification_contact_display, email, phone);
        String accessibleText = getString(R.string.wp_notification_contact_display,
                getString(R.string.wp_personalize_current_email_accessibility_label, emailDescription),
                getString(R.string.wp_personalize_current_phone_accessibility_label, phoneDescription));

        textView.setText(emailPhoneFormat);
        textView.setContentDescription(accessibleText);
    }

    /**
     * @return An instance of AccountSettingsFragment.
     */
    public static AccountSettingsFragment newInstance() {
        return new AccountSettingsFragment();
    }

    /**
     * Re-reads the default person from the host and rewrites the row's title and subtitle; it is
     * called after the row is added and after each selection in the default-person dialog.
     */
    private void updateDefaultPersonRow()
    {
        if (defaultPersonRow == null)
        {
            return;
        }
        UserContext userContext = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getAuthenticateResponse());
        // Without a user there is no way to tell whether the account is a patient, which chooses
        // between the title variants below, so the row is left as it is.
        if (userContext == null || userContext.getUser() == null) { return; }
        IPEPerson person = listener.getDefaultPerson();
        TextView rowTitle = defaultPersonRow.findViewById(R.id.wp_default_person_rowlabel);
        TextView rowSubtitle = defaultPersonRow.findViewById(R.id.wp_default_person_subtitle);
        // The title wording depends on whether the user has a patient record: custom patient
        // strings for patients, account wording for others.
        if (person != null)
        {
            //Show that there currently is a default person in the row title, and just show the default person's name in the row subtitle.
            String rowTitleText = userContext.getUser().getPatient() != null
                    ? CustomStrings.resolveString(getContext(), CustomStrings.StringType.CHANGE_DEFAULT_PATIENT)
                    : getString(R.string.wp_account_settings_change_default_person_setting_title_account);

            rowTitle.setText(rowTitleText);
            String subtitleText = getString(R.string.wp_account_settings_current_default_person_setting_text, person.getNickname(getContext(), true));
            rowSubtitle.setText(subtitleText);
            rowSubtitle.setVisibility(View.VISIBLE);
        }
        else
        {
            //If there is no default person, change the row title to say there is no default person, and hide the subtitle
            String rowTitleText = userContext.getUser().getPatient() != null
                    ? CustomStrings.resolveString(getContext(), CustomStrings.StringType.CHOOSE_DEFAULT_PATIENT)
                    : getString(R.string.wp_account_settings_choose_default_person_setting_title_account);

            rowTitle.setText(rowTitleText);
            rowSubtitle.setText("");
            rowSubtitle.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the chosen person's identifier, or null to clear the default, to the host, then
     * redraws the row from the host's updated value.
     */
    private void setDefaultPerson(IPEPerson person)
    {
        if (person != null)
        {
            listener.setDefaultPersonId(person.getIdentifier());
        }
        else
        {
            listener.setDefaultPersonId(null);
        }
        updateDefaultPersonRow();
    }

    /**
     * Lists every person in the user context by nickname and appends one extra "remove" entry, so
     * its position equals the number of people. The builder is fully configured before the dialog
     * fragment is shown.
     */
    private void showDefaultPersonDialog()
    {
        final UserContext userContext = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getAuthenticateResponse());
        RetainedDialogFragment dialogFragment = RetainedDialogFragment.newInstance();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        dialogFragment.setDialogBuilder(builder);
        builder.setTitle(R.string.wp_account_settings_default_person_alert_title);
        List<CharSequence> personNames = new ArrayList<>();
        for (int i = 0; i < userContext.getPersonList().size(); i++)
        {
            personNames.add(userContext.getPersonList().get(i).getNickname(getContext(), true));
        }
        personNames.add(getString(R.string.wp_account_settings_default_person_remove_button));
        // The lambda captures this userContext, so the index picked maps back to the same person
        // list that built the labels.
        DialogInterface.OnClickListener defaultListItemSelectedListener = (dialog, which) -> onDefaultPersonSelected(userContext, dialog, which);
        builder.setItems(personNames.toArray(new CharSequence[0]), defaultListItemSelectedListener);
        builder.setNegativeButton(R.string.wp_generic_cancel, null);
        dialogFragment.show(getFragmentManager(), null);
    }

    /**
     * Indexes below the person count pick that person; the one index past the end is the appended
     * remove entry. Example: with 3 people, which 0 to 2 selects a person and which 3 clears the
     * default.
     */
    private void onDefaultPersonSelected(UserContext userContext, DialogInterface dialog, int which) {
        if (which < userContext.getPersonList().size())
        {
            setDefaultPerson(userContext.getPersonList().get(which));
        }
        else {
            setDefaultPerson(null);
        }
    }

    /**
     * Appends each row whose feature check passes, so the on-screen order is the order of these
     * calls. Device rows come last because addThisDeviceRow positions its heading using the push,
     * manage accounts and family access rows already added above.
     */
    private void addSettingRows(LayoutInflater inflater, Device pushNotificationDevice, List otherDevices, int totalDevices, GetPatientPreferencesResponse patientPreferences, IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInformation)
    {
        if (PatientPersonalizer.canPersonalize())
        {
            addPersonalizeRow(inflater);
        }
        if (DeviceRegistrationUtil.shouldShowPreferences())
        {
            addContactInfoRow(inflater, patientPreferences);
        }
        if (DeviceRegistrationUtil.isPreferencesAvailable())
        {
            addCommunicationRow(inflater, patientPreferences);
        }
        // getContext() can be null when the fragment is not attached, so the locale check is
        // skipped in that case.
        if (getContext() != null && LocaleUtil.hasMultipleAllowedLocales(getContext())) {
            addLanguageRow(inflater);
        }
        if (DeviceRegistrationUtil.isPasswordChangeAvailable())
        {
            addPasswordRow(inflater);
        }
        if (hasProxyAccess()) {
            addDefaultPersonRow(inflater);
        }
        if (SecondaryLoginUtil.isPasscodeLoginEnabled())
        {
            addPasscodeRow(inflater, pushNotificationDevice);
        }
        if (SecondaryLoginUtil.isSecondaryLoginSupported() && BiometricUtils.isBiometricAvailable(getContext())){

            addBiometricRow(inflater, pushNotificationDevice);
        }

        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        UserContext userContext = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getAuthenticateResponse());
        // Two-factor rows are built only when the authentication component supports opt-in for
        // this user; addTwoFactorRows also checks that the host supplied information allowing at
        // least one kind of opt-in.
        if (authenticationComponentAPI.supportsTwoFactorOptIn(userContext)) {
            addTwoFactorRows(inflater, twoFactorInformation);
        }
        AccessResult bluetoothAccess = AppointmentLocationManager.checkArrivalAccess(getContext());
        // The arrival row is shown not only when access is allowed but also when the feature
        // setting is off or the app permission is missing, so the user can reach the toggle in
        // those two states as well.
        if (bluetoothAccess == AccessResult.ACCESS_ALLOWED || bluetoothAccess == AccessResult.FEATURE_SETTING_DISABLED || bluetoothAccess == AccessResult.MISSING_APP_PERMISSION) {
            addArrivalRow(inflater);
        }


        if(isCovidCheckAllowed())
        {
            addCovidRow(inflater);
        }
        //Add Device management controls
        if (DeviceRegistrationUtil.isPushNotificationsAvailable())
        {
            addPushRow(inflater, pushNotificationDevice);
        }

        boolean isManageExternalAccountsEnabled = CommunityUtil.isManageExternalAccountsEnabled();
        // When the organization has the home page feature, the manage accounts and family access
        // rows are left out.
        boolean forceProxyAccessRow = userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE);
        if (isManageExternalAccountsEnabled && !forceProxyAccessRow) {
            addManageAccountsRow(inflater);
        }

        if (BaseFeatureType.FAMILY_ACCESS.isFeatureEnabled() && !forceProxyAccessRow) {
            addFamilyAccessRow(inflater);
        }

        // Must run before addDeviceRows: its result selects "My Other Devices" versus "My Devices"
        // for the other-devices heading.
        boolean includesThisDevice = addThisDeviceRow(inflater, pushNotificationDevice);
        addDeviceRows(inflater, otherDevices, includesThisDevice);
        // totalDevices counts other devices plus this one, so delete-all appears only with at
        // least two devices. Example: 1 other device and this device gives 2, so the row is added.
        if(totalDevices > 1)
        {
            addDeleteAllRow(inflater);
        }
        if (BaseFeatureType.ACCOUNT_DEACTIVATION.isFeatureEnabled()) {
            addDeactivateRow(inflater);
        }
        if (Session.requiresCopyrightLink() && BaseFeatureType.COPYRIGHT.isFeatureEnabled()) {
            addCopyrightRow(inflater);
        }
    }

    //region View creation

    private void addPersonalizeRow(LayoutInflater inflater)
    {
        // Rows are inflated with attachToRoot false so layout parameters come from rowContainer,
        // then added explicitly at the end of the method.
        View personalizeRow = inflater.inflate(R.layout.wp_act_personalize_row, rowContainer, false);
        personalizeRow.findViewById(R.id.wp_personalize_row).setOnClickListener(this);

        TextView textView = personalizeRow.findViewById(R.id.wp_personalize_textview);
        textView.setText(getString(R.string.wp_personalize_title));

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null){
            textView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        ImageView arrow = personalizeRow.findViewById(R.id.wp_personalize_icon);
        // The arrow is forced to black with SRC_ATOP, which replaces the icon's own color while
        // keeping its shape.
        arrow.setColorFilter(ColorUtil2.getColor(getContext(), R.color.wp_Black), PorterDuff.Mode.SRC_ATOP);

        rowContainer.addView(personalizeRow);
    }

    /**
     * Unlike the communication row, the contact preview is always shown here, with "---" for
     * missing values, because it calls bindContactDisplay directly.
     */
    private void addContactInfoRow(LayoutInflater inflater, GetPatientPreferencesResponse patientPreferences)
    {
        contactInfoRow = inflater.inflate(R.layout.wp_act_contact_information, rowContainer, false);
        contactInfoRow.findViewById(R.id.wp_update_container).setOnClickListener(this);

        String email = patientPreferences.getEmailAddress();
        String phone = patientPreferences.getPhoneNumber();
        TextView emailAndPhoneTextView = contactInfoRow.findViewById(R.id.wp_update_email_and_phone_preview);
        bindContactDisplay(emailAndPhoneTextView, email, phone);

        TextView textView = contactInfoRow.findViewById(R.id.wp_update_textview);

        View margin = contactInfoRow.findViewById(R.id.wp_margin_bottom);
        // The bottom margin view is shown only when no password-change row will follow this row.
        if(!DeviceRegistrationUtil.isPasswordChangeAvailable())
        {
            margin.setVisibility(View.VISIBLE);
        }

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null){
            textView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            margin.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        rowContainer.addView(contactInfoRow);
    }

    private void addTwoFactorRows(LayoutInflater inflater, IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInformation)
    {
        // The whole block is skipped when the host returned null or neither opt-in kind is
        // allowed; each binder below then hides its own row if its kind is not allowed.
        if(twoFactorInformation != null && (twoFactorInformation.allowOptIn() ||
                twoFactorInformation.allowOptInTOTP())) {
            View optInRows = inflater.inflate(R.layout.wp_act_two_factor_opt_in_rows, rowContainer, false);

            IPETheme theme = ContextProvider.getCurrentTheme();
            if (theme != null) {
                optInRows.findViewById(R.id.wp_two_factor_opt_in_setting_header)
                        .setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }

            bindTwoFactorOptIn(optInRows.findViewById(R.id.wp_two_factor_opt_in_setting_row), twoFactorInformation);
            bindTotpOptIn(optInRows.findViewById(R.id.wp_two_factor_opt_in_totp_setting_row), twoFactorInformation);
            bindTwoFactorDescription(optInRows.findViewById(R.id.wp_two_factor_opt_in_setting_description));

            rowContainer.addView(optInRows);
        }
    }

    /**
     * Appends the onboarding button text after the description with a tint-colored span over the
     * whole appended link; the full text view, not just the link text, is clickable and routes to
     * onTwoFactorDescriptionClicked.
     */
    private void bindTwoFactorDescription(TextView descriptionTextView)
    {
        SpannableStringBuilder descriptionBuilder = new SpannableStringBuilder();
        descriptionBuilder.append(getString(R.string.wp_two_factor_opt_in_setting_description));
        descriptionBuilder.append(" ");
        SpannableString curiousLink = new SpannableString(getString(R.string.wp_two_factor_onboarding_button));
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null)
        {
            curiousLink.setSpan(new ForegroundColorSpan(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR)), 0, curiousLink.length(), 0);
        }
        descriptionBuilder.append(curiousLink);
        descriptionTextView.setText(descriptionBuilder);
        descriptionTextView.setOnClickListener(this);
    }

    private void bindTwoFactorOptIn(View optInRow, IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInformation)
    {
        // The row stays in the layout but is GONE when email/SMS opt-in is not allowed, so only
        // the TOTP row may show.
        if(!twoFactorInformation.allowOptIn()) {
            optInRow.setVisibility(View.GONE);
        } else {
            optInRow.setOnClickListener(this);

            SwitchCompat optInSwitch = (SwitchCompat)optInRow.findViewById(R.id.wp_two_factor_opt_in_setting_switch);
            optInSwitch.setChecked(twoFactorInformation.isOptedIn());
            IPETheme theme = ContextProvider.getCurrentTheme();
            if (theme != null){
                UiUtil.tintSwitch(optInSwitch, theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            }

            // Starts from the combined email/SMS title and narrows it when one channel is not
            // configured; the email check wins when neither channel is configured, giving the
            // SMS-only title.
            optInSwitch.setText(R.string.wp_two_factor_opt_in_email_sms_setting_title);
            if(!twoFactorInformation.isEmailDeliveryConfigured()) {
                optInSwitch.setText(R.string.wp_two_factor_opt_in_sms_only_setting_title);
            } else if(!twoFactorInformation.isSMSDeliveryConfigured()) {
                optInSwitch.setText(R.string.wp_two_factor_opt_in_email_only_setting_title);
            }

            ImageView switchIcon = optInRow.findViewById(R.id.wp_two_factor_opt_in_setting_icon);
            // The SMS icon is the default and is swapped for the email icon when SMS is not
            // configured. Example: email configured and SMS not gives the email-only title and the
            // email icon.
            switchIcon.setImageResource(R.drawable.wp_sms_delivery_method_icon);
            if(!twoFactorInformation.isSMSDeliveryConfigured()) {
                switchIcon.setImageResource(R.drawable.wp_email_delivery_method_icon);
            }
        }
    }

    /**
     * Same pattern as the email/SMS row: hidden when TOTP opt-in is not allowed, otherwise the
     * switch mirrors the current TOTP opt-in state.
     */
    private void bindTotpOptIn(View totpOptInRow, IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInformation) {
        if(!twoFactorInformation.allowOptInTOTP()) {
            totpOptInRow.setVisibility(View.GONE);
        } else {
            totpOptInRow.setOnClickListener(this);
            SwitchCompat optInSwitch = (SwitchCompat)totpOptInRow.findViewById(R.id.wp_two_factor_opt_in_totp_setting_switch);
            optInSwitch.setChecked(twoFactorInformation.isOptedInTOTP());
            IPETheme theme = ContextProvider.getCurrentTheme();
            if (theme != null){
                UiUtil.tintSwitch(optInSwitch, theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            }
        }
    }

    /**
     * @return Whether the Default Person setting should be displayed.
     */
    private boolean hasProxyAccess()
    {
        // Returns true only when three checks pass: the app is not self-submitted without a
        // self-submitted home page, the organization has the home page feature, and the user has
        // proxy subjects.
        WebServer server = Session.getServer();
        UserContext userContext = ContextProvider.getInstance().createUserContext(server, Session.getAuthenticateResponse());
        if (MyChartManager.isSelfSubmittedApp() && !server.isSelfSubmittedHomepage())
        {
            return false;
        }
        if (userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE))
        {
            if (!userContext.hasProxySubjects())
            {
                return false;
            }
        }
        else {
            return false;
        }
        return true;
    }

    private void addDefaultPersonRow(LayoutInflater inflater)
    {
        // The row reference is kept so updateDefaultPersonRow can find its title and subtitle
        // later; the row is added to the container before the text is filled.
        defaultPersonRow = inflater.inflate(R.layout.wp_act_default_person_row, rowContainer, false);
        defaultPersonRow.findViewById(R.id.wp_default_person_setting_container).setOnClickListener(this);
        TextView textView = defaultPersonRow.findViewById(R.id.wp_default_person_rowlabel);

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null)
        {
            textView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
        ImageView arrow = defaultPersonRow.findViewById(R.id.wp_default_person_icon);
        arrow.setColorFilter(ColorUtil2.getColor(getContext(), R.color.wp_Black), PorterDuff.Mode.SRC_ATOP);

        rowContainer.addView(defaultPersonRow);
        updateDefaultPersonRow();
    }

    /**
     * The switch reflects isBiometricEnabled at build time; clicks on the container go to the host
     * rather than flipping the switch here.
     */
    private void addBiometricRow(LayoutInflater inflater, Device pushNotificationDevice) {
        View biometricRow = inflater.inflate(R.layout.wp_act_biometric_row, rowContainer, false);
        View biometricContainer = biometricRow.findViewById(R.id.wp_biometric_row);

        biometricToggle = (SwitchCompat) biometricRow.findViewById(R.id.wp_biometric_toggle);
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null){
            UiUtil.tintSwitch(biometricToggle, theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        biometricToggle.setChecked(isBiometricEnabled());
        biometricContainer.setOnClickListener(this);
        rowContainer.addView(biometricRow);
    }

    private void addPasscodeRow(LayoutInflater inflater, Device pushNotificationDevice)
    {
        View passcodeRow = inflater.inflate(R.layout.wp_act_passcode_row, rowContainer, false);

        passcodeChangeView = (TextView) passcodeRow.findViewById(R.id.wp_passcode_change);
        passcodeToggle = (SwitchCompat) passcodeRow.findViewById(R.id.wp_passcode_toggle);
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null){
            passcodeChangeView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        // setPasscodeChecked also hides the change-passcode link when passcode is off, so it must
        // run after both views are looked up.
        setPasscodeChecked(isPasscodeEnabled());
        passcodeRow.findViewById(R.id.wp_passcode_container).setOnClickListener(this);
        passcodeChangeView.setOnClickListener(this);
        if (theme != null) {
            UiUtil.tintSwitch(passcodeToggle, theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        rowContainer.addView(passcodeRow);
    }

    private void addLanguageRow(LayoutInflater inflater){
        View languageRow = inflater.inflate(R.layout.wp_act_language_change_row, rowContainer, false);
        languageRow.findViewById(R.id.wp_language_change_row).setOnClickListener(this);

        TextView textView = (TextView) languageRow.findViewById(R.id.wp_change_language_textview);
        textView.setText(getString(R.string.wp_language_picker_button_text));

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null){
            textView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
        ImageView arrow = (ImageView) languageRow.findViewById(R.id.wp_change_language_icon);
        arrow.setColorFilter(ColorUtil2.getColor(getContext(), R.color.wp_Black), PorterDuff.Mode.SRC_ATOP);

        rowContainer.addView(languageRow);
    }

    private void addPasswordRow(LayoutInflater inflater){
        View changePasswordRow = inflater.inflate(R.layout.wp_act_password_change_row, rowContainer, false);
        changePasswordRow.findViewById(R.id.wp_password_change_row).setOnClickListener(this);

        TextView textView = (TextView) changePasswordRow.findViewById(R.id.wp_change_password_textview);
        // The title comes from the custom string set rather than a fixed resource, so it can
        // differ per organization.
        textView.setText(CustomStrings.resolveString(getContext(), CustomStrings.StringType.PASSWORD_RESET_TITLE));

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null){
            textView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
        ImageView arrow = changePasswordRow.findViewById(R.id.wp_change_password_icon);
        arrow.setColorFilter(ColorUtil2.getColor(getContext(), R.color.wp_Black), PorterDuff.Mode.SRC_ATOP);

        rowContainer.addView(changePasswordRow);
    }

    private void addCommunicationRow(LayoutInflater inflater, GetPatientPreferencesResponse patientPreferences)
    {
        View notificationRow = inflater.inflate(R.layout.wp_act_communication_preferences, rowContainer, false);
        notificationRow.findViewById(R.id.wp_communication_preferences).setOnClickListener(this);

        String email = patientPreferences.getEmailAddress();
        String phone = patientPreferences.getPhoneNumber();
        TextView emailAndPhoneTextView = notificationRow.findViewById(R.id.wp_communication_preferences_email_phone_preview);
        // The preview here is hidden entirely when both email and phone are empty.
        bindEmailPhonePreview(emailAndPhoneTextView, email, phone);
        TextView textView = (TextView) notificationRow.findViewById(R.id.wp_communication_preferences_textview);

        View margin = notificationRow.findViewById(R.id.wp_margin_bottom);
        if(!DeviceRegistrationUtil.isPasswordChangeAvailable())
        {
            margin.setVisibility(View.VISIBLE);
        }

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null){
            textView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            margin.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        rowContainer.addView(notificationRow);
    }

    private void addPushRow(LayoutInflater inflater, Device pushNotificationDevice)
    {
        View pushSwitch = inflater.inflate(R.layout.wp_act_push_notifications, rowContainer, false);
        View pushContainer = pushSwitch.findViewById(R.id.wp_push_checkcontainer);

        pushToggle = (SwitchCompat) pushSwitch.findViewById(R.id.wp_push_check);
        // The switch shows on only when both the OS notification setting and this device's push
        // status are on.
        boolean isPushEnabled = isPushEnabled(pushNotificationDevice);
        pushToggle.setChecked(isPushEnabled);
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null){
            UiUtil.tintSwitch(pushToggle, theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        pushContainer.setOnClickListener(this);

        rowContainer.addView(pushSwitch);
        // Stored after the row is added so addThisDeviceRow can place the "This Device" heading
        // right after it.
        pushRow = pushSwitch;
    }

    private void addCovidRow(LayoutInflater inflater)
    {
        View covidSwitch = inflater.inflate(R.layout.wp_act_prelogin_covid, rowContainer, false);
        View container = covidSwitch.findViewById(R.id.wp_prelogin_covid_checkcontainer);

        covidToggle = (SwitchCompat) covidSwitch.findViewById(R.id.wp_prelogin_covid_check);
        IMyChartRefComponentAPI loginComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        // If no component API is registered under that key, the method returns before the row is
        // added to the screen.
        if(loginComponentAPI == null) {
            return;
        }
        // The toggle's checked state is the component's login-required setting.
        setCovidChecked(loginComponentAPI.isLoginRequired());
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null){
            UiUtil.tintSwitch(covidToggle, theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        container.setOnClickListener(this);
        rowContainer.addView(covidSwitch);
    }

    private void addArrivalRow(LayoutInflater inflater){
        View arrivalLayout = inflater.inflate(R.layout.wp_apt_arrival_preferences, rowContainer, false);
        View arrivalContainer = arrivalLayout.findViewById(R.id.wp_apt_arrival_setting_container);
        arrivalContainer.setOnClickListener(this);

        arrivalIcon = arrivalLayout.findViewById(R.id.wp_apt_arrival_setting_switch_icon);
        arrivalToggle = (SwitchCompat) arrivalContainer.findViewById(R.id.wp_apt_arrival_setting_switch);
        // setArrivalChecked updates both the switch and the icon, so arrivalIcon must be looked up
        // before this call.
        setArrivalChecked(LocationUtil.isArrivalMonitoringEnabled(getContext()));
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null){
            UiUtil.tintSwitch(arrivalToggle, theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        TextView textView = (TextView) arrivalLayout.findViewById(R.id.wp_appointment_arrival_setting_description);

        // The description text differs when the session uses Bluetooth beacons for arrival.
        if (Session.isUsingBluetoothBeacons()) {
            textView.setText(R.string.wp_appointment_arrival_setting_description_bluetooth);
        } else {
            textView.setText(R.string.wp_appointment_arrival_setting_description);
        }

        rowContainer.addView(arrivalLayout);
    }

    private void addFamilyAccessRow(LayoutInflater inflater)
    {
        View familyAccessParent = inflater.inflate(R.layout.wp_act_family_access_row, rowContainer, false);

        TextView familyAccessSubtitle = (TextView) familyAccessParent.findViewById(R.id.wp_family_access_subtitle_row);
        String organizationName;
        // The brand name is preferred, falling back to the app name resource when the session has
        // none.
        if(!TextUtils2.isEmpty(Session.getBrandName())) {
            organizationName = Session.getBrandName();
        } else {
            organizationName = getString(R.string.app_name);
        }
        String subtitleMessage = getString(R.string.wp_family_access_row_subtitle, organizationName);

        familyAccessSubtitle.setText(subtitleMessage);
        familyAccessParent.findViewById(R.id.wp_family_access_container).setOnClickListener(this);

        rowContainer.addView(familyAccessParent);

        //Save off a reference so that we know where to place the device rows.
        familyAccessRow = familyAccessParent;
    }

    private void addManageAccountsRow(LayoutInflater inflater)
    {
        View manageAccountsRowParent = inflater.inflate(R.layout.wp_act_community_manage_my_accounts, rowContainer, false);
        TextView subtitleText = manageAccountsRowParent.findViewById(R.id.wp_community_manage_my_accounts_row_subtitle);
        subtitleText.setText(R.string.wp_community_link_my_accounts_account_settings_row_subtitle);
        manageAccountsRowParent.findViewById(R.id.wp_community_manage_my_accounts_container).setOnClickListener(this);

        rowContainer.addView(manageAccountsRowParent);

        //Save off a reference so that we know where to place the device rows.
        manageAccountsRow = manageAccountsRowParent;
    }

    private void addDeleteAllRow(LayoutInflater inflater)
    {
        // The reference is kept so removeDeleteAllRow and updateDeviceSettings can tell whether
        // the button exists and remove it.
        deleteAllButton = inflater.inflate(R.layout.wp_act_delete_button, rowContainer, false);
        deleteAllButton.setOnClickListener(this);

        //set custom color for delete button
        Button deleteAllButtonText = (Button) deleteAllButton.findViewById(R.id.wp_device_removeallloginstext);
        // The custom color is applied only when a current theme is set, like the other rows.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            deleteAllButtonText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR));
        }

        rowContainer.addView(deleteAllButton);
    }

    private void addDeactivateRow(LayoutInflater inflater)
    {
        // The click listener is set on the inner button, so onClick sees that button's id.
        View deactivateButton = inflater.inflate(R.layout.wp_act_deactivate_button, rowContainer, false);
        Button deleteAllButtonText = (Button) deactivateButton.findViewById(R.id.wp_deactivate_act_button);
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            deleteAllButtonText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR));
        }
        deleteAllButtonText.setOnClickListener(this);

        rowContainer.addView(deactivateButton);
    }

    private void addCopyrightRow(LayoutInflater inflater)
    {
        View copyrightRow = inflater.inflate(R.layout.wp_act_copyright, rowContainer, false);
        copyrightRow.findViewById(R.id.wp_copyright_row).setOnClickListener(this);

        rowContainer.addView(copyrightRow);
    }

    /**
     * Adds a view stating that the user has no devices, unless push notifications are available.
     */
    private void addEmptyView(LayoutInflater inflater)
    {
        // Even when the user has no devices, this message is added only if push notifications are
        // unavailable; note it goes into deviceContainer, not rowContainer.
        if (!DeviceRegistrationUtil.isPushNotificationsAvailable()) {
            TextView textView = (TextView) inflater.inflate(R.layout.wp_empty_text_view, deviceContainer, false);
            textView.setText(R.string.wp_device_empty);
            deviceContainer.addView(textView);
        }
    }

    /**
     * The Device object is stored on the remove button under a keyed tag so onClick can hand it to
     * the host, while the row itself is tagged with the device id so onDeviceRemoved can find it
     * with findViewWithTag.
     */
    private View addDeviceRow(LayoutInflater inflater, ViewGroup container, Device device, int deviceNumber)
    {
        View deviceEntry = inflater.inflate(R.layout.wp_act_device_row, container, false);
        TextView nameView = (TextView) deviceEntry.findViewById(R.id.wp_MyDeviceRowTitle);
        ImageButton removeButton = (ImageButton) deviceEntry.findViewById(R.id.wp_RemoveDeviceButton);

        String name = device.getName();
        nameView.setText(TextUtils2.isEmpty(name) ? getString(R.string.wp_device_unknowndevice) : name);
        removeButton.setTag(R.id.wp_key_tag_device, device);
        removeButton.setOnClickListener(this);
        deviceEntry.setTag(device.getId());
        // deviceNumber is passed as the child index; callers pass -1 to append or the position
        // right after the "This Device" heading.
        container.addView(deviceEntry,deviceNumber);

        return deviceEntry;
    }

    /**
     * Adds a heading followed by an entry for every other device
     * @param otherDevices the list of other devices
     * @param includesThisDevice whether this device was added; adds "My Other Devices" if true and just "My Devices" if false
     */
    private void addDeviceRows(LayoutInflater inflater, List otherDevices, boolean includesThisDevice)
    {
        //If there are no devices, don't add any of the other stuff
        if (otherDevices != null)
        {
            //Add all the other registered devices
            boolean addedHeading = false; //We haven't added the heading
            // The list is raw, so each entry is cast to Device; a non-Device entry would throw
            // ClassCastException here.
            for (Object entry : otherDevices)
            {
                Device device = (Device)entry;
                //Add a title
                if (!addedHeading)
                {
                    int headingTextId = includesThisDevice ? R.string.wp_device_myotherdevices : R.string.wp_device_mydevices;
                    myDevicesTitle = ActivityUtil.addHeading(inflater, rowContainer, headingTextId);
                    myDevicesTitle.setTextColor(ColorUtil2.getColor(getContext(), R.color.wp_Black));
                    myDevicesTitle.setTypeface(myDevicesTitle.getTypeface(), Typeface.BOLD);
                    addedHeading = true; //We've added a heading
                }
                View deviceRow = addDeviceRow(inflater, rowContainer, device, -1);
                // Only other-device rows are tracked here; the current device row is kept
                // separately in currentDeviceRow.
                deviceRows.add(deviceRow);
            }
        }
    }

    /**
     *
     * Adds the current device to the list of device entries.  This will add the list with the heading "This Device"
     * @param thisDevice The Device object for the current device.  If this is null, no entries will be added
     * @return Whether the current device exists (is not null); used for deciding whether to display "My Other Devices" or "My Devices"
     */
    private boolean addThisDeviceRow(LayoutInflater inflater, Device thisDevice)
    {
        // If thisDevice isn't null, add This Device to list
        if (thisDevice != null)
        {
            // Determine the proper index for This Device
            int relativeIndex; //Index for the "This Device" heading, or -1 to append it at the end
            // Anchor order is family access, then manage accounts, then push row, with the "My
            // Devices" heading used only when no push row exists. Example: family access row at
            // index 4 gives a heading at 5 and the device row at 6.
            if (familyAccessRow != null)
            {
                relativeIndex = rowContainer.indexOfChild(familyAccessRow) + 1; //Want to place This Device immediately after the Family Access row
            }
            else if (manageAccountsRow != null) //If the family access row doesn't exist, check if the manage accounts row exists
            {
                relativeIndex = rowContainer.indexOfChild(manageAccountsRow) + 1;
            }
            else if (pushRow == null) //If the family access row and manage accounts row don't exist, check if the PN preference row exists
            {
                // During the first build addDeviceRows has not run yet, so myDevicesTitle is null
                // here and the index is -1; it is set only when this runs later from
                // updateDeviceSettings.
                relativeIndex = myDevicesTitle != null ? rowContainer.indexOfChild(myDevicesTitle) : -1; //Place it before the "My Devices" heading, if there is one
            }
            else //Otherwise put This Device immediately after the PN row
            {
                relativeIndex = rowContainer.indexOfChild(pushRow) + 1;
            }

            currentDeviceTitle = ActivityUtil.insertHeading(inflater, rowContainer, R.string.wp_device_thisdevice, relativeIndex);
            currentDeviceTitle.setTextColor(ColorUtil2.getColor(getContext(), R.color.wp_Black));
            currentDeviceTitle.setTypeface(currentDeviceTitle.getTypeface(), Typeface.BOLD);

            // A negative index appends the device row; otherwise it goes at relativeIndex + 1 so
            // it sits right after the heading inserted at relativeIndex.
            if (relativeIndex < 0)
            {
                currentDeviceRow = addDeviceRow(inflater, rowContainer, thisDevice, -1);
            }
            else
            {
                currentDeviceRow = addDeviceRow(inflater, rowContainer, thisDevice, relativeIndex + 1); //Place right after the heading
            }
        }

        return thisDevice != null;
    }

    /**
     * True only when the session's phone id matches the one stored on the device, biometric is
     * enabled, and the biometric error was dismissed.
     */
    private boolean isBiometricEnabled()
    {
        String storedPhoneId = ThisDevice.getStoredPhoneId();
        boolean phoneIdMatches = TextUtils2.areEqual(Session.getPhoneId(), storedPhoneId);
        boolean biometricIsEnabled = ThisDevice.isBiometricEnabled();
        boolean biometricErrorIsDismissed = ThisDevice.isBiometricErrorDismissed();
        return phoneIdMatches && biometricIsEnabled && biometricErrorIsDismissed;
    }

    /**
     * @return Whether passcode is currently enabled on this device.  Returns true iff the person's phoneId in the Session matches the one stored on this device, and passcode and its salt exist.
     */
    private boolean isPasscodeEnabled()
    {
        String storedPhoneId = ThisDevice.getStoredPhoneId();
        String passcode = ThisDevice.getPasscode();
        String salt = ThisDevice.getPasscodeSalt();
        //Make sure the passcode stored on this device is for the person currently logged in
        boolean phoneIdMatches = TextUtils2.areEqual(Session.getPhoneId(), storedPhoneId);
        boolean passcodeExists = !TextUtils2.isEmpty(passcode);
        boolean saltExists = !TextUtils2.isEmpty(salt);
        return phoneIdMatches && passcodeExists && saltExists;
    }

    /**
     * Used both when the push row is built and in onResume, so the switch can turn off after the
     * user disables notifications in system settings.
     */
    private boolean isPushEnabled(Device pushNotificationDevice)
    {
        // check if an OS level push notification setting is enabled
        boolean isOsNotificationsEnabled = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
        // check if push notifications are on for this device
        boolean hasActivePushNotification = pushNotificationDevice != null && pushNotificationDevice.getPnStatus() == Device.PnStatus.ON;
        // isPushEnabled is only true when both are enabled. Otherwise, it is false.
        return isOsNotificationsEnabled && hasActivePushNotification;
    }

    //endregion

    //region View manipulation
    /**
     * Drops all currently stored device rows
     */
    private void removeDeviceRows()
    {
        // The delete-all button is removed first because it only makes sense while several devices
        // are listed.
        removeDeleteAllRow();
        // deviceRows is a raw List and is cast to List<View> for the loop; it is cleared
        // afterwards so a later rebuild does not try to remove stale views.
        for (View view : ((List<View>) deviceRows))
        {
            rowContainer.removeView(view);
        }
        deviceRows.clear();
        // The heading is nulled so addDeviceRows and updateDeviceSettings treat it as absent.
        if (myDevicesTitle != null)
        {
            rowContainer.removeView(myDevicesTitle);
            myDevicesTitle = null;
        }
    }

    private void removeDeleteAllRow(){
        if (deleteAllButton != null)
        {
            rowContainer.removeView(deleteAllButton);
            deleteAllButton = null;
        }
    }

    /**
     * Public so the host can reflect a change made elsewhere; both views are optional because the
     * arrival row may not have been built.
     */
    public void setArrivalChecked(boolean checked){
        if(arrivalToggle != null) {
            arrivalToggle.setChecked(checked);
        }
        if (arrivalIcon != null)
        {
            if (checked)
            {
                // The active icon is an animated drawable and is started right after being set;
                // the cast needs the drawable resource to implement Animatable.
                arrivalIcon.setImageResource(R.drawable.wp_icon_geo_monitored_active_animated);
                ((Animatable)arrivalIcon.getDrawable()).start();
            }
            else
            {
                arrivalIcon.setImageResource(R.drawable.wp_icon_geo_monitored_inactive);
            }
        }
    }

    public void setCovidChecked(boolean checked) {
        if(covidToggle != null) {
            covidToggle.setChecked(checked);
        }
    }

    /**
     * No-op when the biometric row was never built.
     */
    private void setBiometricChecked(boolean isBiometricEnabled){
        if(biometricToggle != null) {
            biometricToggle.setChecked(isBiometricEnabled);
        }
    }

    /**
     * Updates the toggle and text which states whether passcode is currently enabled on this device.
     */
    private void setPasscodeChecked(boolean isPasscodeEnabled)
    {
        if(passcodeToggle != null) {
            passcodeToggle.setChecked(isPasscodeEnabled);
        }

        // The change-passcode link is shown only while passcode is on.
        if(passcodeChangeView == null) {
            return;
        }

        if(isPasscodeEnabled){
            passcodeChangeView.setVisibility(View.VISIBLE);
        }
        else {
            passcodeChangeView.setVisibility(View.GONE);
        }
    }
    // endregion

    /**
     * @param pushNotificationDevice The id of the Device that was removed
     */
    void onDeviceRemoved(String pushNotificationDevice)
    {
        // The method reads the host's default device and device list as they are now, then
        // computes the remaining count from them.
        if(listener != null)
        {
            boolean wasDefault = (listener.getDefaultDevice() == null);
            int prevOtherDevicesCount = listener.getDevices().size();
            // When wasDefault is true, refreshDeviceSettings runs updateDeviceSettings, which
            // removes the current device row and heading if they were shown.
            if (wasDefault) { refreshDeviceSettings(); }

            // Works because addDeviceRow tags each row view with its device id, which is what this
            // parameter carries.
            View deviceRow = rowContainer.findViewWithTag(pushNotificationDevice);
            if(deviceRow != null) { rowContainer.removeView(deviceRow); }

            // With no other devices in the host's list, the other-device rows, their heading and
            // the delete-all button are all cleared.
            if (prevOtherDevicesCount == 0) { removeDeviceRows(); }

            // Example: 2 other devices and a default device present gives 3, so nothing more is
            // removed; 0 other devices and no default gives 0, so delete-all is removed and the
            // empty view may be added.
            int currentDeviceCount = prevOtherDevicesCount + (wasDefault ? 0 : 1);
            if (currentDeviceCount < 2)
            {
                removeDeleteAllRow();
                // The empty view is added only when no devices remain and secondary login is not
                // enabled; addEmptyView adds it only if push notifications are also unavailable.
                if (currentDeviceCount < 1 && !SecondaryLoginUtil.isSecondaryLoginEnabled())
                {
                    addEmptyView(LayoutInflater.from(getContext()));
                }
            }
        }
    }

    //region Enabling/disabling of settings

    /**
     * Refreshes the device settings for this device with whatever was just updated
     */
    void updateDeviceSettings()
    {
        // Brings the current-device part of the screen in line with the host's default device:
        // adds or removes its row and heading, and syncs the push, passcode, biometric and covid
        // switches.
        if (listener != null)
        {
            Device thisDevice = listener.getDefaultDevice();
            if (thisDevice != null)
            {
                //If this device isn't displayed yet, add its row
                if (currentDeviceRow == null)
                {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    addThisDeviceRow(inflater, thisDevice);
                    // The delete-all button is added only if missing and at least one other device
                    // exists, giving two or more devices in total.
                    if (deleteAllButton == null && listener.getDevices().size() > 0)
                    {
                        addDeleteAllRow(inflater);
                    }
                    //Since we just added the current device to the list, the current device row is no longer part of "My Devices" and is instead "My Other Devices"
                    if (myDevicesTitle != null) { myDevicesTitle.setText(R.string.wp_device_myotherdevices); }
                }

                //If PN has been enabled, turn on the switch for the push notifications
                if (Device.PnStatus.ON.equals(thisDevice.getPnStatus()))
                {
                    if(pushToggle != null) {
                        pushToggle.setChecked(true);
                    }
                }
                //Otherwise turn off the switch for the push notifications
                else
                {
                    if(pushToggle != null) {
                        pushToggle.setChecked(false);
                    }
                }

                //Always refresh the PIN/Biometric enabled status
                setPasscodeChecked(isPasscodeEnabled());
                setBiometricChecked(isBiometricEnabled());
            }
            else
            {
                if(pushToggle != null) {
                    pushToggle.setChecked(false);
                }

                // Both the row and its heading are removed and nulled so a later call can add them
                // again through addThisDeviceRow.
                if (currentDeviceRow != null)
                {
                    rowContainer.removeView(currentDeviceRow);
                    rowContainer.removeView(currentDeviceTitle);
                    currentDeviceRow = null;
                    currentDeviceTitle = null;
                    final int oldTitleId = R.string.wp_device_mydevices;
                    if (myDevicesTitle != null) {
                        //This device is no longer listed, so the other devices are just "My Devices"
                        myDevicesTitle.setText(oldTitleId);
                    }
                }
                // With no registered device, the passcode, biometric and covid switches are all
                // shown off.
                setPasscodeChecked(false);
                setBiometricChecked(false);
                setCovidChecked(false);
            }
        }
    }

    /**
     * Returns true only when there is a logged-in user, a patient context can be created, the
     * infection-control component is registered, and it reports access allowed.
     */
    private boolean isCovidCheckAllowed()
    {
        UserContext userContext = Session.getUserContext();
        if (userContext.getUser() == null)
        {
            return false;
        }
        else
        {
            PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(), userContext.getUser(), userContext.getUser().getPatient());
            InfectionControlComponentAPI infectionControlAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.InfectionControl, InfectionControlComponentAPI.class);
            return patientContext != null && infectionControlAPI != null && infectionControlAPI.getInfectionControlStatus(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }
    }

    /**
     * Clears the other-device rows, heading and delete-all button, then re-syncs the current
     * device section; other-device rows are not added again here.
     */
    void reloadDeviceSection()
    {
        removeDeviceRows();
        updateDeviceSettings();
        addEmptyView(LayoutInflater.from(getContext()));
    }

    private void refreshDeviceSettings()
    {
        updateDeviceSettings();
    }
    //endregion

    //region Fragment Interface

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast if the host does not implement the actions interface, since every click and
        // data lookup goes through it.
        if(context instanceof AccountSettingsActions) {
            listener = (AccountSettingsActions) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement " + AccountSettingsActions.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns no view when the host is missing.
        if(listener == null) {
            return null;
        }

        deviceContainer = (ViewGroup) inflater.inflate(R.layout.wp_act_device, container, false);
        Device thisDevice = listener.getDefaultDevice();
        List otherDevices = listener.getDevices();
        // Example: 2 other devices plus a registered current device gives 3; the same total
        // decides the empty view here and the delete-all row in addSettingRows.
        int deviceCount = otherDevices.size() + (thisDevice != null ? 1 : 0);
        GetPatientPreferencesResponse patientPreferences = listener.getPatientPreferences();
        if(patientPreferences == null)
        {
            // A null response is replaced by an empty one so the contact and communication rows
            // can read it without null checks.
            patientPreferences = new GetPatientPreferencesResponse();
        }
        IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInformation = listener.getTwoFactorInformation();

        // The empty view is shown only with no push support, no devices and no secondary login; in
        // every other case rowContainer is set and all rows are built.
        if(!DeviceRegistrationUtil.isPushNotificationsAvailable()
                    && deviceCount == 0
                    && !SecondaryLoginUtil.isSecondaryLoginEnabled())
        {
            addEmptyView(inflater);
        } else {
            rowContainer = (ViewGroup) deviceContainer.findViewById(R.id.wp_device_container);
            addSettingRows(inflater, thisDevice, otherDevices, deviceCount, patientPreferences, twoFactorInformation);
        }
        return deviceContainer;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    //endregion
    @Override
    public void onClick(View view) {

        // Dispatches on the clicked view's id; clicks arriving after onDetach are ignored because
        // listener is null then.
        if(listener != null) {
            if(view.getId() == R.id.wp_push_checkcontainer){
                listener.onPushNotificationsClicked();
            } else if(view.getId() == R.id.wp_prelogin_covid_checkcontainer) {
                listener.onCovidCheckClicked();
            } else if(view.getId() == R.id.wp_device_removealllogins) {
                listener.onRemoveAllLoginsClicked();
            } else if(view.getId() == R.id.wp_RemoveDeviceButton){
                // The Device comes from the keyed tag set on the remove button in addDeviceRow.
                listener.onRemoveDeviceClicked((Device) view.getTag(R.id.wp_key_tag_device));
            } else if (view.getId() == R.id.wp_update_container) {
                listener.onContactInfoClicked();
            } else if(view.getId() == R.id.wp_communication_preferences){
                listener.onCommunicationPreferencesClicked();
            } else if(view.getId() == R.id.wp_apt_arrival_setting_container){
                listener.onArrivalSettingClicked();
            } else if(view.getId() == R.id.wp_password_change_row) {
                listener.onPasswordChangeClicked();
            } else if(view.getId() == R.id.wp_language_change_row) {
                listener.onLanguageChangeClicked();
            } else if(view.getId() == R.id.wp_personalize_row) {
                listener.onPersonalizeClicked();
            } else if(view.getId() == R.id.wp_passcode_change) {
                listener.onPasscodeChangeClicked();
            } else if(view.getId() == R.id.wp_passcode_container){
                listener.onPasscodeContainerClicked();
            } else if(view.getId() == R.id.wp_biometric_row){
                listener.onBiometricClicked();
            } else if(view.getId() == R.id.wp_community_manage_my_accounts_container){
                listener.onManageAccountsClicked();
            } else if(view.getId() == R.id.wp_family_access_container){
                listener.onFamilyAccessClicked();
            } else if (view.getId() == R.id.wp_two_factor_opt_in_setting_row){
                listener.onTwoFactorOptInClicked();
            } else if (view.getId() == R.id.wp_two_factor_opt_in_totp_setting_row) {
                listener.onTotpOptInClicked();
            } else if (view.getId() == R.id.wp_two_factor_opt_in_setting_description) {
                listener.onTwoFactorDescriptionClicked();
            } else if (view.getId() == R.id.wp_default_person_setting_container) {
                // The default-person choice is handled here through a dialog rather than passed to
                // the host; the host only gets the result via setDefaultPersonId.
                showDefaultPersonDialog();
            } else if (view.getId() == R.id.wp_deactivate_act_button) {
                listener.onDeactivateClicked();
            } else if (view.getId() == R.id.wp_copyright_row) {
                listener.onCopyrightClicked();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(listener != null) {
            if(pushToggle != null) {
                // Recomputed on resume because the OS notification setting read by isPushEnabled
                // can change while the fragment is in the background.
                boolean isPushEnabled = isPushEnabled(listener.getDefaultDevice());
                pushToggle.setChecked(isPushEnabled);
            }
        }
    }

    /**
     * Contract the host context must meet: it provides device, preference, two-factor and
     * default-person data, and it handles each row action.
     */
    public interface AccountSettingsActions
    {
        /**
         * Fires when user selects to change PIN/passcode
         */
        void onPasscodeChangeClicked();

        /**
         * Called when the language row is tapped; that row exists only when several locales are
         * allowed.
         */
        void onLanguageChangeClicked();

        /**
         * Fires when user toggles whether PIN/passcode is enabled
         */
        void onPasscodeContainerClicked();

        /**
         * Called when the biometric row is tapped; the fragment does not flip the switch itself,
         * so the host is expected to call updateDeviceSettings afterwards.
         */
        void onBiometricClicked();

        /**
         * Receives the Device stored on the tapped remove button.
         */
        void onRemoveDeviceClicked(Device removeClicked);
        /**
         * Fires when user toggles whether current device receives push notifications
         */
        void onPushNotificationsClicked();
        /**
         * Fires on user's request to remove all logins
         */
        void onRemoveAllLoginsClicked();

        /**
         * Called when the email/SMS two-factor opt-in row is tapped.
         */
        void onTwoFactorOptInClicked();

        /**
         * Called when the TOTP opt-in row is tapped.
         */
        void onTotpOptInClicked();

        /**
         * Called with the chosen person's identifier, or null when the remove entry is chosen; the
         * fragment then calls getDefaultPerson to redraw the row.
         */
        void setDefaultPersonId(String personId);
        /**
         * @return Device object for this device, or null if there is none
         */
        Device getDefaultDevice();
        /**
         * @return List of Device objects for all devices other than this one
         */
        List getDevices();

        /**
         * @return The two-factor information
         */
        IAuthenticationComponentAPI.ITwoFactorInformation getTwoFactorInformation();

        /**
         * May return null; onCreateView substitutes an empty response.
         */
        GetPatientPreferencesResponse getPatientPreferences();

        /**
         * Called when the covid row container is tapped.
         */
        void onCovidCheckClicked();

        /**
         * Called when the contact information row is tapped.
         */
        void onContactInfoClicked();

        /**
         * Called when the communication preferences row is tapped.
         */
        void onCommunicationPreferencesClicked();

        /**
         * Called when the arrival setting container is tapped; the host can report the new state
         * back through setArrivalChecked.
         */
        void onArrivalSettingClicked();

        /**
         * Called when the password change row is tapped.
         */
        void onPasswordChangeClicked();

        /**
         * Called when the personalize row is tapped.
         */
        void onPersonalizeClicked();

        /**
         * Called when the two-factor description text, including its tinted link, is tapped.
         */
        void onTwoFactorDescriptionClicked();

        /**
         * Called when the family access row is tapped.
         */
        void onFamilyAccessClicked();

        /**
         * Called when the manage accounts row is tapped.
         */
        void onManageAccountsClicked();

        /**
         * A null result makes the default-person row show the "choose" title and hide its
         * subtitle.
         */
        IPEPerson getDefaultPerson();

        /**
         * Called when the deactivate button is tapped.
         */
        void onDeactivateClicked();

        void onCopyrightClicked();
    }
}

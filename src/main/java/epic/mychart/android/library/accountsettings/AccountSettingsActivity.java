/*
 * Runs the account settings screen: secondary login by biometrics or passcode, push notifications
 * and the other devices registered to the account, the prelogin COVID status token, appointment
 * arrival monitoring, and links out to other settings screens. A data fragment with no view,
 * attached in onNoContent and found again by tag after recreation, loads preferences, devices and
 * two-factor data. Each of its load callbacks calls onContentReady, which swaps in a fresh
 * AccountSettingsFragment once that data is reported loaded; the display fragment then reads data
 * and reports clicks back through the interfaces this class implements. Password-gated actions go
 * through requestPasswordVerification and return in onActivityResult, which routes by request code
 * to addDevice or the passcode screen. Two AtomicBoolean flags keep device server calls and push
 * registrations from overlapping, and the session's account is switched on initialization and
 * restored in onDestroy.
 */
package epic.mychart.android.library.accountsettings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.familyaccess.WebFamilyAccessActivity;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity;
import epic.mychart.android.library.passcode.PasscodeSettingActivity;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.prelogin.phonebook.PhonebookCache;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.KeyStoreCrypto;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.MyChartRefComponentAPI;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.SecondaryLoginUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.utilities.XmlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An Activity for managing devices that can access the current logged in MyChart record.
 */
public class AccountSettingsActivity extends TitledMyChartActivity implements AccountSettingsDataFragment.DataListener, AccountSettingsFragment.AccountSettingsActions {
    /**
     * Shared prefix for the fragment tags and intent extra keys below, so they cannot collide with
     * keys built the same way in other screens.
     */
    private static final String _DEVICE_ACCOUNT_SETTINGS = ".device.";
    /**
     * Tag under which the display fragment is added in onContentReady and looked up again in
     * onInitialize after a recreation.
     */
    private static final String _DISPLAY = _DEVICE_ACCOUNT_SETTINGS + "AccountSettingsActivity#_displayFragment";
    /**
     * Tag under which the data fragment is added in onNoContent; onInitialize reuses a fragment
     * found under this tag instead of creating a new one, so loaded data survives recreation.
     */
    private static final String _LOADING = _DEVICE_ACCOUNT_SETTINGS + "AccountSettingsActivity#_loadingFragment";
    /**
     * Extra key for the verified password, written by createPasswordIntent and read in
     * onActivityResult.
     */
    private static final String _PASSWORDEXTRA = _DEVICE_ACCOUNT_SETTINGS + "AccountSettingsActivity#PASSWORD";
    /**
     * Extra key for the boolean set by createPasscodeImmediateIntent; onCreate reads it into
     * passcodeImmediately.
     */
    private static final String _PASSCODEIMMED = _DEVICE_ACCOUNT_SETTINGS + "AccountSettingsActivity#PASSCODE_IMMEDAITELY";

    /**
     * Request codes for activities started for a result. They must stay distinct from each other
     * and from the literal codes 100 and 101 used for contact info and two-factor screens, because
     * onActivityResult tests them one after another on the same requestCode.
     */
    private static final int REQUEST_CODE_VERIFY_PASSWORD_BIOMETRIC = 3;
    private static final int REQUEST_CODE_VERIFY_PASSWORD_PASSCODE = 4;
    private static final int REQUEST_CODE_VERIFY_PASSWORD_PASSCODE_UPDATE = 5;
    private static final int REQUEST_CODE_SET_PASSCODE = 1;
    private static final int REQUEST_CODE_UPDATE_PASSCODE = 2;
    private static final int REQUEST_SHOW_EPIC_LOGIN = 102;
    private static final int REQUEST_INFECTION_CONTROL = 103;

    /**
     * Holds the loaded devices, preferences and two-factor data. Created in onInitialize but
     * attached only in onNoContent, so it can be non-null before it has loaded anything.
     */
    private AccountSettingsDataFragment loadingFragment;
    /**
     * Rebuilt from scratch on every onContentReady; any earlier instance is removed first, so this
     * field only points at the newest one.
     */
    private AccountSettingsFragment displayFragment;

    /**
     * The loading container and the devices frame are shown one at a time: showLoadingView hides
     * the frame and shows the container, showDeviceList does the reverse.
     */
    private View loadingContainer;
    private View devicesFrame;

    /**
     * True only on a fresh start from createPasscodeImmediateIntent; onContentReady clears it and
     * opens the passcode flow once data is shown.
     */
    private boolean passcodeImmediately;

    /**
     * Session user index captured in onInitialize and passed back to Session.switchUser in
     * onDestroy.
     */
    private int savedUserIndex;
    /**
     * Username of the session at initialization. It is compared against the username stored for
     * this device's secondary login and against the owner of the COVID status token to detect
     * another user's settings.
     */
    private String username;

    /**
     * Listens for the actions registered by createBroadcastFilter; each handled case ends by
     * reloading data or rebuilding the display.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions not registered by the filter fall through to the default and are ignored.
            switch (BroadcastGlobalsKt.getBroadcastAction(intent)) {
                case "epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_REGISTRATION_COMPLETE":
                    // A missing extra reads as false, so an intent without the result is handled
                    // as a failed registration.
                    boolean success = intent.getBooleanExtra("RegistrationIntentService#EXTRA_PUSH_NOTIFICATION_REGISTRATION_RESULT", false);
                    // Only handle a failed registration that this screen started
                    if (!success && registrationInProgress.compareAndSet(true, false)) {
                        ActivityUtil.showErrorToast(AccountSettingsActivity.this);
                        // reloadDevices refreshes the data fragment, and onContentReady then
                        // rebuilds the display so the push toggle reflects the state after the
                        // failure.
                        reloadDevices();
                        onContentReady();
                    }
                    break;
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_ACCOUNT_SETTINGS":
                    // The receiver is registered in onInitialize before loadingFragment is
                    // assigned, so a refresh arriving in that gap is skipped rather than
                    // dereferencing null.
                    if (loadingFragment != null) {
                        // Showing the loading view first hides the stale list until the reset data
                        // fragment calls back and onContentReady shows the devices again.
                        showLoadingView();
                        loadingFragment.reset();
                    }
                    break;
                case "com.brivitra.patientengagement.personalization.broadcast.IPersonalizationComponentAPI#ACTION_PERSONAL_PREFERENCES_UPDATED":
                    loadPatientData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the action list for the receiver. The push registration result action is included
     * only when push notifications are available, so the receiver's first case can only fire on
     * such devices.
     */
    private IntentFilter createBroadcastFilter() {
        final List<String> actions = new ArrayList<>();
        actions.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_ACCOUNT_SETTINGS");
        actions.add("com.brivitra.patientengagement.personalization.broadcast.IPersonalizationComponentAPI#ACTION_PERSONAL_PREFERENCES_UPDATED");
        if (DeviceRegistrationUtil.isPushNotificationsAvailable()) {
            actions.add("epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_REGISTRATION_COMPLETE");
        }
        return BroadcastGlobalsKt.createIntentFilter(actions);
    }

    /**
     * Claimed with getAndSet(true) before a device server call and cleared in every callback of
     * that call; a second request while it is true gets a busy toast instead of a parallel call.
     */
    private final AtomicBoolean deviceActionInProgress = new AtomicBoolean();
    /**
     * Set when this screen starts push registration. The failure broadcast clears it with
     * compareAndSet, so only a registration started here shows an error, and resetLoadingState
     * clears it when registration completes.
     */
    private final AtomicBoolean registrationInProgress = new AtomicBoolean();

    /**
     * Handle the addition of a biometric device.
     * @param password - the password used in addition or returned from biometrics
     */
    private void addDevice(final String password) {
        // The loading view is shown for the whole server call; every path through both callbacks
        // below ends in showDeviceList.
        showLoadingView();

        DeviceRegistrationUtil.addDevice(username, password, ThisDevice.getDevice(), new DeviceRegistrationUtil.AddDeviceListener() {
            @Override
            public void onAdded(String json) {
                // An empty response skips all handling and just returns to the list, with no
                // message and no change to local login state.
                if (!TextUtils2.isEmpty(json)) {
                    AddDeviceResponse addDeviceResponse = XmlUtil.parseSingle(json, "AddDeviceResponse", AddDeviceResponse.class);
                    if (addDeviceResponse.getStatus() == AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED) {
                        // The two key pairs are created before any login state is stored, so if
                        // key creation throws, biometric login stays off and the method returns
                        // after restoring the list.
                        try {
                            KeyStoreCrypto.createKeyPair("MyChart_BiometricTokenKey", true);
                            KeyStoreCrypto.createKeyPair("MyChart_TokenKey", false);
                        } catch (Throwable ex) {
                            showFormattedMessage(R.string.wp_generic_badbiometricsecurityerror_report, R.string.wp_generic_badsecurityerrortitle, false);
                            showDeviceList();
                            return;
                        }

                        // The username, biometric flag and token are stored only after the keys
                        // exist; the stored username is what isLoginInUseByOther later compares
                        // against.
                        ThisDevice.setSecondaryLoginUsername(username);
                        ThisDevice.enableBiometricLogin(AccountSettingsActivity.this);
                        ThisDevice.setAuthenticationToken(addDeviceResponse.getAuthenticationToken());

                        // The data fragment refreshes its copy of this device first, so the
                        // display fragment reads the new settings when it updates.
                        loadingFragment.ensureDevice();
                        displayFragment.updateDeviceSettings();

                        showBiometricEnabledMessage();
                    } else {
                        // A parsed response with any status other than success only shows a
                        // message; nothing is stored locally.
                        showMessage(R.string.wp_add_biometric_failed);
                    }
                }

                showDeviceList();
            }

            @Override
            public void onAddError(@Nullable ServerResponse response) {
                // The list is restored before the error is handled, so the loading view does not
                // stay up behind any message handleServerError shows.
                showDeviceList();
                handleServerError(response, true);
            }
        });
    }

    /**
     * Returns whether this device is in the given list with push notifications turned on.
     */
    public static boolean isPushEnabledOnThisDevice(List devices) {
        // Scans the raw list, casting each element to Device, and returns the push status of the
        // first entry equal to this device. An empty list, or one without this device, gives
        // false.
        Device thisDevice = ThisDevice.getDevice();
        for (Object item : devices) {
            Device device = (Device) item;
            if (device.equals(thisDevice)) {
                return device.getPnStatus() == Device.PnStatus.ON;
            }
        }
        return false;
    }

    /**
     * Reached from onActivityResult after the passcode screen succeeds. The null checks let it run
     * even if the fragments are not in place, while the toast and accessibility event still fire.
     */
    private void onPasscodeSet() {
        if (loadingFragment != null) {
            loadingFragment.ensureDevice();
        }

        if (displayFragment != null) {
            displayFragment.updateDeviceSettings();
        }

        // The toast is followed by a focus event on the passcode container so accessibility
        // services move to the row that just changed.
        ToastUtil.makeToastFromResource(this, R.string.wp_account_settings_secondary_login_passcode_successfully_set_message, Toast.LENGTH_SHORT).show();
        sendPasscodeAccessibilityEvent();
    }

    private void onPasscodeUpdated() {
        ToastUtil.makeToastFromResource(this, R.string.wp_account_settings_secondary_login_passcode_successfully_updated_message, Toast.LENGTH_SHORT).show();
        sendPasscodeAccessibilityEvent();
    }

    private void sendPasscodeAccessibilityEvent() {
        // Wrapping the lookup in Optional sends the event only when the passcode container is in
        // the current layout.
        Optional.<View>ofNullable(findViewById(R.id.wp_passcode_container))
                .ifPresent(AccountSettingsActivity::sendAccessibilityEvent);
    }

    private static void sendAccessibilityEvent(@NonNull final View view) {
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /**
     * Confirms biometric enabling with a toast and moves accessibility focus to the biometric row.
     */
    private void showBiometricEnabledMessage() {
        ToastUtil.makeToastFromResource(this, R.string.wp_account_settings_secondary_login_biometric_login_successfully_enabled_message, Toast.LENGTH_SHORT).show();
        final View biometricRow = findViewById(R.id.wp_biometric_row);
        biometricRow.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /**
     * Only REQUEST_CODE_UPDATE_PASSCODE opens the screen in UPDATE mode; any other code opens it
     * as NEW. The same code comes back in onActivityResult, where it selects onPasscodeSet or
     * onPasscodeUpdated.
     */
    public void startPasscodeSetting(@Nullable String password, int requestCode) {
        startActivityForResult(PasscodeSettingActivity.createIntent(
                this,
                requestCode == REQUEST_CODE_UPDATE_PASSCODE ? PasscodeSettingActivity.PasscodeSettingType.UPDATE : PasscodeSettingActivity.PasscodeSettingType.NEW,
                password
        ), requestCode);
    }

    /**
     * Does nothing when the infection control component or its fragment is unavailable. The result
     * returns under REQUEST_INFECTION_CONTROL, where a completed onboarding starts creation of the
     * COVID status token.
     */
    private void launchInfectionControl() {
        IInfectionControlComponentAPI infectionControlComponentAPI = ComponentAPIProvider.getDefaultInstance()
                .getApi(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);
        if (infectionControlComponentAPI != null) {
            Fragment infectionControlFragment = infectionControlComponentAPI.getInfectionControlFragment(Session.getPatientContext());
            if (infectionControlFragment != null) {
                startActivityForResult(ComponentActivity.createIntentWithOptions(this, infectionControlFragment, true, false, false), REQUEST_INFECTION_CONTROL);
            }
        }
    }

    /**
     * Called from onActivityResult after the loading view is shown; each path, including a missing
     * authentication component, calls showDeviceList so that view is dismissed.
     */
    private void startCovidTokenCreation() {
        IAuthenticationComponentAPI authAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (authAPI == null) {
            showDeviceList();
            return;
        }

        IAuthenticationComponentAPI.ICreateRestrictedAccessTokenListener listener = new IAuthenticationComponentAPI.ICreateRestrictedAccessTokenListener() {
            @Override
            public void onSuccess() {
                showDeviceList();
                ToastUtil.makeToastFromCharSequence(AccountSettingsActivity.this, getString(R.string.wp_infection_control_prelogin_covid_enabled), Toast.LENGTH_SHORT).show();
                // On success the switch is checked and the data fragment refreshes this device
                // before the display updates, matching the order used after other login changes.
                displayFragment.setCovidChecked(true);
                loadingFragment.ensureDevice();
                displayFragment.updateDeviceSettings();
            }

            @Override
            public void onCreateError(@Nullable String message) {
                showDeviceList();
                ToastUtil.makeToastFromCharSequence(
                        AccountSettingsActivity.this,
                        getString(R.string.wp_infection_control_prelogincovid_toggle_error),
                        Toast.LENGTH_SHORT
                ).show();
            }
        };

        // The token is requested for the username captured at initialization, which is the owner
        // that hasCovidTokenInUseByOther and onCovidCheckClicked later compare against.
        UserContext context = ContextProvider.getInstance().createUserContext(Session.getWebServer(), Session.getCurrentUser());
        authAPI.createRestrictedAccessToken(this, context, IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, username, listener);
    }

    /**
     * Display the correct dialogs for removing/creating biometric token.
     */
    @Override
    public void onBiometricClicked() {
        // Checked first because showInUseDialog needs the COVID result to pick its message. If
        // either the secondary login or the COVID token belongs to another user, the in-use dialog
        // replaces the normal add or remove flow.
        final boolean isCovidInUseByOther = hasCovidTokenInUseByOther();
        if (isLoginInUseByOther() || isCovidInUseByOther) {
            showInUseDialog(false, isCovidInUseByOther);
            return;
        }

        // With biometric login on, the dialog confirms removal; otherwise it offers adding, which
        // starts password verification for the biometric request code.
        if (ThisDevice.isBiometricLoginEnabled()) {
            final String removeTitle = getString(R.string.wp_biometric_remove_title);
            final String removeMessage = getString(R.string.wp_biometric_remove_message);
            AlertUtil.AlertDialogFragment removeBiometricDialog = AlertUtil.create(this, ContextProvider.getCurrentTheme(), removeTitle, removeMessage, true);
            removeBiometricDialog.setPositiveButton(getString(R.string.wp_biometric_remove_messageposbutton), this::onRemoveBiometricConfirmed);
            removeBiometricDialog.setNegativeButton(getString(R.string.wp_biometric_remove_messagenegbutton), null);
            removeBiometricDialog.show(getSupportFragmentManager(), null);
        } else {
            final String addTitle = getString(R.string.wp_biometric_add_title);
            final String addMessage = getString(R.string.wp_biometric_add_message);
            AlertUtil.AlertDialogFragment addBiometricDialog = AlertUtil.create(this, ContextProvider.getCurrentTheme(), addTitle, addMessage, true);
            addBiometricDialog.setPositiveButton(getString(R.string.wp_biometric_new_title), this::onAddBiometricClicked);
            addBiometricDialog.setNegativeButton(getString(R.string.wp_biometric_add_messagenegbutton), null);
            addBiometricDialog.show(getSupportFragmentManager(), null);
        }
    }

    /**
     * Showing the device list.
     */
    private void showDeviceList() {
        // Counterpart of showLoadingView; the two views are never made visible together by these
        // methods.
        loadingContainer.setVisibility(View.GONE);
        devicesFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Reset the loading state of the activity, so more changes can be made.
     */
    private void resetLoadingState() {
        // Passed as the completion callback of push registration and also called when a
        // registration is already running. It clears both flags, including deviceActionInProgress
        // claimed in onPushNotificationsClicked, so further changes can be made.
        reloadDevices();
        registrationInProgress.set(false);
        deviceActionInProgress.set(false);
    }

    /**
     * The message depends on whether biometrics are available and whether a COVID token is
     * involved, and the button on isPasscode. For example, isPasscode true, isCovid true and no
     * biometrics gives the passcode-and-COVID message, and the button runs onSetPasscodeClicked
     * with true, which clears the passcode, removes the token locally and asks for the password.
     */
    private void showInUseDialog(boolean isPasscode, boolean isCovid) {
        String messageString;
        if (BiometricUtils.isBiometricAvailable(this)) {
            messageString = isCovid ?
                    getString(R.string.wp_secondarylogin_inuse_message_and_covid_rat, getString(R.string.wp_core_biometrics_label), Session.getOrganizationName()) :
                    getString(R.string.wp_secondarylogin_inuse_message, Session.getOrganizationName());
        } else {
            messageString = isCovid ?
                    getString(R.string.wp_passcode_login_inuse_message_and_covid_rat, Session.getOrganizationName()) :
                    getString(R.string.wp_passcode_login_inuse_message, Session.getOrganizationName());
        }

        String positiveButton = isPasscode ?
                getString(R.string.wp_secondarylogin_inuse_setnew_passcode) :
                getString(R.string.wp_secondarylogin_inuse_setnew_biometric);

        DialogInterface.OnClickListener positiveListener;
        if (isPasscode) {
            positiveListener = (dialog, which) -> onSetPasscodeClicked(isCovid, dialog, which);
        } else {
            positiveListener = (dialog, which) -> onSetBiometricClicked(isCovid, dialog, which);
        }

        AlertUtil.AlertDialogFragment invalidateDialog = AlertUtil.create(this, ContextProvider.getCurrentTheme(), getString(R.string.wp_secondarylogin_inuse_title), messageString, true);
        invalidateDialog.setPositiveButton(positiveButton, positiveListener);
        invalidateDialog.setNegativeButton(getString(R.string.wp_secondarylogin_inuse_cancel), null);
        invalidateDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Returns a boolean indicating whether there is a secondary login in use by a different user
     * on this device
     */
    private boolean isLoginInUseByOther() {
        // True only when a secondary login username is stored and differs from this session's. For
        // example, stored "userA" with session "userB" is true; an empty stored name or "userB"
        // for both is false.
        return !TextUtils2.isEmpty(ThisDevice.getSecondaryLoginUsername()) && !TextUtils2.areEqual(username, ThisDevice.getSecondaryLoginUsername());
    }

    /**
     * Returns false when the authentication component or the web server is missing, or when no
     * COVID token exists for the current server's org; otherwise it is true when the token's
     * username differs from this session's.
     */
    private boolean hasCovidTokenInUseByOther() {
        final IAuthenticationComponentAPI covidStatusAPI = ComponentAPIProvider.getDefaultInstance()
                .getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        final WebServer webServer = Session.getWebServer();
        if (covidStatusAPI != null && webServer != null) {
            final IAuthenticationComponentAPI.RestrictedAccessTokenType restrictedAccessTokenType = IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus;
            if (covidStatusAPI.hasRestrictedAccessToken(restrictedAccessTokenType, webServer.getOrgId())) {
                final IAuthenticationComponentAPI.IRestrictedAccessToken restrictedAccessToken = covidStatusAPI.getRestrictedAccessToken(restrictedAccessTokenType);
                return !TextUtils2.areEqual(username, restrictedAccessToken.getUsername());
            }
        }
        return false;
    }

    /**
     * Request password verification from user.
     * If password has been verified recently then skip this step.
     * @param requestType request type
     * @param title title of password verification dialog
     */
    private void requestPasswordVerification(final int requestType, final String title) {
        // When the password was verified recently, the activity result is simulated with RESULT_OK
        // and an intent without a password. For example, requestType
        // REQUEST_CODE_VERIFY_PASSWORD_BIOMETRIC then reaches onActivityResult, the missing extra
        // becomes "", and addDevice runs with an empty password.
        if (SecondaryLoginUtil.isPasswordRecentlyVerified()) {
            final Intent emptyIntent = new Intent();
            onActivityResult(requestType, Activity.RESULT_OK, emptyIntent);
        } else {
            final Intent intent = VerifyPasswordActivity.createIntent(this, title);
            startActivityForResult(intent, requestType);
        }
    }

    /**
     * Clears this org's passcode login on the device and refreshes the data and display fragments;
     * the in-use and replace flows call it before setting up a new login.
     */
    private void clearPasscode() {
        ThisDevice.clearCurrentOrgPasscodeLogin(this);
        loadingFragment.ensureDevice();
        displayFragment.updateDeviceSettings();
    }

    /**
     * Removing all devices from the device list.
     */
    private void removeAllDevices() {
        // The caller has already claimed deviceActionInProgress; every callback below clears it
        // again.
        DeviceRegistrationUtil.removeAllDevices(new DeviceRegistrationUtil.RemoveDeviceListener() {
            @Override
            public void onRemoved() {
                // On success the local push status is stored as OFF and the data fragment's device
                // list is cleared before the display reloads that section.
                Device.savePnStatus(Device.PnStatus.OFF);
                loadingFragment.clearDevices();
                displayFragment.reloadDeviceSection();
                deviceActionInProgress.set(false);
            }

            @Override
            public void onRemoveFailed() {
                showMessage(R.string.wp_device_allloginsfailedremoving);
                deviceActionInProgress.set(false);
            }

            @Override
            public void onError(ServerResponse response) {
                handleServerError(response, true);
                deviceActionInProgress.set(false);
            }
        });
    }

    /**
     * Remove a device from the list of devices.
     * @param device the device to be removed.
     */
    private void removeDevice(final Device device) {
        // The device is removed by id together with its push token. As with removeAllDevices, the
        // caller claimed deviceActionInProgress and each callback releases it.
        DeviceRegistrationUtil.removeDevice(device.getId(), device.getPnToken(), new DeviceRegistrationUtil.RemoveDeviceListener() {
            @Override
            public void onRemoved() {
                // The data fragment drops the device first, then the display removes the row by
                // id.
                loadingFragment.removeDevice(device);
                displayFragment.onDeviceRemoved(device.getId());
                deviceActionInProgress.set(false);
            }

            @Override
            public void onRemoveFailed() {
                showMessage(R.string.wp_device_removedevicefailed);
                deviceActionInProgress.set(false);
            }

            @Override
            public void onError(ServerResponse response) {
                handleServerError(response, true);
                deviceActionInProgress.set(false);
            }
        });
    }

    /**
     * removeFromServer is true only when the user turns off their own token; the replace flows
     * pass false and remove it from the device only. If the authentication component is missing,
     * the method returns before unchecking the switch.
     */
    private void removeCovidToken(boolean removeFromServer) {
        final IAuthenticationComponentAPI covidStatusAPI = ComponentAPIProvider.getDefaultInstance()
                .getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (covidStatusAPI == null) {
            return;
        }

        if (removeFromServer) {
            UserContext context = ContextProvider.getInstance().createUserContext(Session.getWebServer(), Session.getCurrentUser());
            covidStatusAPI.removeRestrictedAccessTokenFromDeviceAndServer(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, context);
        } else {
            covidStatusAPI.removeRestrictedAccessTokenFromDevice(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus);
        }
        displayFragment.setCovidChecked(false);
    }

    /**
     * Save any push notification setting changes to the server.
     */
    private void savePushSettings() {
        // Sends this device's current settings from the data fragment. Every callback clears
        // deviceActionInProgress; the failure paths show an error toast and call reloadDevices.
        DeviceRegistrationUtil.saveDevice(loadingFragment.getDevice(), false, new DeviceRegistrationUtil.SaveDeviceListener() {
            @Override
            public void onSave() {
                // A successful save marks the device as saved and refreshes the data fragment
                // before updating the display.
                Device.setDeviceSaved(true);
                loadingFragment.ensureDevice();
                displayFragment.updateDeviceSettings();
                deviceActionInProgress.set(false);
            }

            @Override
            public void onFailSave() {
                ActivityUtil.showErrorToast(AccountSettingsActivity.this);
                reloadDevices();
                deviceActionInProgress.set(false);
            }

            @Override
            public void OnServerError(ServerResponse response) {
                ActivityUtil.showErrorToast(AccountSettingsActivity.this);
                reloadDevices();
                deviceActionInProgress.set(false);
            }
        });
    }

    /**
     * Display a loading bar.
     */
    private void showLoadingView() {
        // Counterpart of showDeviceList; hides the list while a load or server call is running.
        devicesFrame.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
    }

    private void reloadDevices() {
        // Delegates to the data fragment's togglePushNotifications, which the failure paths and
        // onPushPermissionGranted use to reload device data.
        loadingFragment.togglePushNotifications();
    }

    /**
     * Positive action of the in-use dialog for a passcode. The other user's passcode is cleared
     * and, when a COVID token is involved, that token is removed locally before the password is
     * requested; the dialog arguments are not used.
     */
    private void onSetPasscodeClicked(boolean isCovidToken, DialogInterface dialog, int which) {
        clearPasscode();
        if (isCovidToken) {
            removeCovidToken(false);
        }
        requestPasswordVerification(REQUEST_CODE_VERIFY_PASSWORD_PASSCODE, getString(R.string.wp_passcode_new_title));
    }

    /**
     * Same sequence as onSetPasscodeClicked, but the password result goes to the biometric request
     * code and so ends in addDevice.
     */
    private void onSetBiometricClicked(boolean isCovidToken, DialogInterface dialog, int which) {
        clearPasscode();
        if (isCovidToken) {
            removeCovidToken(false);
        }
        requestPasswordVerification(REQUEST_CODE_VERIFY_PASSWORD_BIOMETRIC, getString(R.string.wp_biometric_new_title));
    }

    /**
     * Clears this org's biometric login locally only; no server call is made, and the fragments
     * are refreshed so the row shows the new state.
     */
    private void onRemoveBiometricConfirmed(DialogInterface dialog, int which) {
        ThisDevice.clearCurrentOrgBiometricLogin(this);
        loadingFragment.ensureDevice();
        displayFragment.updateDeviceSettings();
    }

    private void onAddBiometricClicked(DialogInterface dialog, int which) {
        requestPasswordVerification(REQUEST_CODE_VERIFY_PASSWORD_BIOMETRIC, getString(R.string.wp_biometric_new_title));
    }

    /**
     * Clears this org's passcode login locally and refreshes the data and display fragments in the
     * same order as other login changes.
     */
    private void onRemovePasscodeConfirmed(DialogInterface dialog, int which) {
        ThisDevice.clearCurrentOrgPasscodeLogin(this);
        loadingFragment.ensureDevice();
        displayFragment.updateDeviceSettings();
    }

    /**
     * The user's own token is removed from both device and server.
     */
    private void onDisableCovidClicked(DialogInterface dialog, int which) {
        removeCovidToken(true);
        displayFragment.setCovidChecked(false);
    }

    /**
     * The old token is removed from the device only; when another user's login is also present,
     * the passcode is cleared too. A new token is created only after the infection control flow
     * returns with a completed onboarding.
     */
    private void onReplaceCovidTokenClicked(boolean isLoginInUseByOther, DialogInterface dialog, int which) {
        removeCovidToken(false);
        if (isLoginInUseByOther) {
            clearPasscode();
        }

        launchInfectionControl();
    }

    /**
     * Launch a dialog to confirm the removal of a device from the list.
     * @param device the device the user asked to remove
     */
    @Override
    public void onRemoveDeviceClicked(final Device device) {
        // The confirmation names the device by formatting its name into the message; only the Yes
        // button acts.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.wp_device_removetitle)
                .setMessage(String.format(getString(R.string.wp_device_removemessage), device.getName()))
                .setPositiveButton(R.string.wp_generic_yes, (dialog, which) -> onRemoveDeviceConfirmed(device, dialog, which)).setNegativeButton(R.string.wp_generic_no, null);
        builder.create().show();
    }

    private void onRemoveDeviceConfirmed(Device device, DialogInterface dialogInterface, int i) {
        // getAndSet makes the check and the claim one atomic step, so a second confirmation while
        // a removal or save is running gets a busy toast instead of a second call.
        if (!deviceActionInProgress.getAndSet(true)) {
            removeDevice(device);
        } else {
            ActivityUtil.showBusyToast(AccountSettingsActivity.this);
        }
    }

    /**
     * Retrieve a new list of devices from the loading fragment.
     * @return a new List of Devices
     */
    @Override
    public List getDevices() {
        // Returns a new empty list when the data fragment does not exist yet, so the display never
        // receives null here.
        return loadingFragment != null ? loadingFragment.getOtherDevices() : new ArrayList();
    }

    /**
     * Retrieve the current device from the fragment.
     * @return the current device
     */
    @Override
    public Device getDefaultDevice() {
        // Null until the data fragment exists.
        return loadingFragment != null ? loadingFragment.getDevice() : null;
    }

    /**
     * Show a confirmation dialog for remove all devices, and call removeAllDevices() if the user
     * chooses Yes.
     */
    @Override
    public void onRemoveAllLoginsClicked() {
        AlertDialogs.showYesNoDialogRes(this, R.string.wp_device_removealltitle, R.string.wp_device_removeallbody,
                R.string.wp_device_removeallyes, R.string.wp_generic_goback, new AlertDialogs.TwoButtonCallback() {
                    @Override
                    public void onPositiveClick(final DialogInterface dialog, final int which) {
                        // Same claim-or-busy pattern as single removal; removeAllDevices releases
                        // the flag in each callback.
                        if (!deviceActionInProgress.getAndSet(true)) {
                            removeAllDevices();
                        } else {
                            ActivityUtil.showBusyToast(AccountSettingsActivity.this);
                        }
                    }

                    @Override
                    public void onNegativeClick(final DialogInterface dialog, final int which) {
                    }

                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                    }
                });
    }

    /**
     * Save the default org the user wants to use.
     * @param defaultOrgIdentifier the user's specified default org.
     */
    @Override
    public void setDefaultPersonId(String defaultOrgIdentifier) {
        // Does nothing when the component is unavailable or when no user context or user can be
        // built.
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

        if (myChartRefComponentAPI == null) {
            return;
        }

        UserContext context = ContextProvider.getInstance().createUserContext(Session.getWebServer(), Session.getCurrentUser());

        if (context != null && context.getUser() != null) {
            myChartRefComponentAPI.saveOrgPreference(context.getUser().getIdentifier(), defaultOrgIdentifier);
        }
    }

    /**
     * Change the user's push notification setting, asking for the notification permission
     * first if notifications are not allowed.
     */
    @Override
    public void onPushNotificationsClicked() {
        // The flag is claimed before checking notification permission so repeated taps during a
        // save or registration get a busy toast.
        if (!deviceActionInProgress.getAndSet(true)) {
            boolean areNotificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();

            if (areNotificationsEnabled) {
                onPushPermissionGranted();
            } else {
                // The flag is released before asking for permission because the grant arrives
                // later and onGranted calls this method again, which must be able to claim the
                // flag.
                deviceActionInProgress.set(false);

                PermissionGroup pushGroup = PermissionGroup.NOTIFICATION;
                // With no permissions in the group there is nothing to request at runtime, so the
                // settings dialog is shown directly; every outcome other than a grant also leads
                // to that dialog.
                if (pushGroup.getPermissions().length > 0) {
                    PermissionUtil.requestPermissions(this, pushGroup, new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onDenied() {
                            showNotificationSettingsDialog(AccountSettingsActivity.this);
                        }

                        @Override
                        public void onPermanentlyDenied() {
                            showNotificationSettingsDialog(AccountSettingsActivity.this);
                        }

                        @Override
                        public void onDismissed() {
                            showNotificationSettingsDialog(AccountSettingsActivity.this);
                        }

                        @Override
                        public void onGranted() {
                            onPushNotificationsClicked();
                        }
                    });
                } else {
                    showNotificationSettingsDialog(AccountSettingsActivity.this);
                }
            }
        } else {
            ActivityUtil.showBusyToast(AccountSettingsActivity.this);
        }
    }

    @Override
    public void onFamilyAccessClicked() {
        Intent familyAccessIntent = null;
        // The intent is built only when the family access feature is enabled; otherwise the click
        // does nothing.
        if (BaseFeatureType.FAMILY_ACCESS.isFeatureEnabled()) {
            familyAccessIntent = WebFamilyAccessActivity.createIntent(this);
        }

        if (familyAccessIntent != null) {
            startActivity(familyAccessIntent);
        }
    }

    @Override
    public void onManageAccountsClicked() {
        startActivity(WebCommunityManageMyAccountsActivity.createIntent(this));
    }

    /**
     * The positive button opens the system app details settings for this package, where
     * notifications can be turned on; the title is empty and the negative button only closes the
     * dialog.
     */
    public void showNotificationSettingsDialog(Context context) {
        AlertDialogs.showYesNoDialog(context, "",
                getString(R.string.wp_pn_not_allowed_message, getString(R.string.app_name)),
                getString(R.string.wp_pn_go_to_settings_button), getString(R.string.wp_pn_nevermind_button), new AlertDialogs.TwoButtonCallback() {
                    @Override
                    public void onPositiveClick(final DialogInterface dialog, final int which) {
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.parse("package:" + getPackageName()));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }

                    @Override
                    public void onNegativeClick(final DialogInterface dialog, final int which) {
                    }

                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                    }
                });
    }

    /**
     * Save the push setting if this device already has its push tokens, otherwise
     * register for push notifications first.
     */
    private void onPushPermissionGranted() {
        // Reached with deviceActionInProgress already claimed. Both a sender id and a push token
        // are needed to save settings directly; without them the device must register for push
        // first.
        reloadDevices();

        boolean hasTokens = !TextUtils2.isEmpty(ThisDevice.getDevice().getSenderId())
                && !TextUtils2.isEmpty(ThisDevice.getDevice().getPnToken());

        if (hasTokens) {
            savePushSettings();
            // When push ends up ON, the current organization is recorded in the phonebook cache.
            if (ThisDevice.getDevice().getPnStatus() == Device.PnStatus.ON) {
                PhonebookCache.recordCurrentOrganization();
            }
        } else {
            // Only one registration runs at a time. Its completion calls resetLoadingState, which
            // releases both flags; if one is already running, the flags are reset at once instead.
            if (!registrationInProgress.getAndSet(true)) {
                DeviceRegistrationUtil.registerForPushNotifications(this, true, this::resetLoadingState);
                if (ThisDevice.getDevice().getPnStatus() == Device.PnStatus.ON) {
                    PhonebookCache.recordCurrentOrganization();
                }
            } else {
                resetLoadingState();
            }
        }
    }

    @Override
    @Nullable
    public IPEPerson getDefaultPerson() {
        // Returns null when the component, user context or user is missing, or when no person's
        // identifier matches.
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

        if (myChartRefComponentAPI == null) {
            return null;
        }

        String defaultOrgIdentifier;
        UserContext userContext = ContextProvider.getInstance().createUserContext(Session.getWebServer(), Session.getCurrentUser());
        if (userContext != null && userContext.getUser() != null) {
            // formatOrgName with false yields the identifier compared against each person in the
            // context's person list; the first match is returned.
            defaultOrgIdentifier = myChartRefComponentAPI.formatOrgName(userContext.getUser().getIdentifier(), false);
            if (userContext.getPersonList() != null) {
                for (IPEPerson person : userContext.getPersonList()) {
                    if (person.getIdentifier().equals(defaultOrgIdentifier)) {
                        return person;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onInitialize(@Nullable Bundle savedInstanceState) {
        // The account is switched before the username is read, so username belongs to the account
        // whose settings this screen edits.
        super.onInitialize(savedInstanceState);
        // Remember the current UI setting so it can be restored in onDestroy
        savedUserIndex = Session.getCurrentUserIndex();
        MyChartRefComponentAPI.switchToAccount(getApplicationContext(), Session.getAccountId());

        // Registered before the fragments are looked up, so the receiver's null checks on
        // loadingFragment cover the short gap before assignment.
        BroadcastManager.registerReceiver(this, broadcastReceiver, createBroadcastFilter());

        FragmentManager fragmentManager = getSupportFragmentManager();
        loadingFragment = (AccountSettingsDataFragment) fragmentManager.findFragmentByTag(_LOADING);
        // A data fragment found by tag after recreation is reused with its loaded data; a new one
        // is only attached later in onNoContent.
        if (loadingFragment == null) {
            loadingFragment = AccountSettingsDataFragment.newInstance();
        }
        displayFragment = (AccountSettingsFragment) fragmentManager.findFragmentByTag(_DISPLAY);
        // An old display fragment is removed with commitNow so isContentReady is false right away
        // and onContentReady adds a fresh one.
        if (displayFragment != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(displayFragment);
            ft.commitNow();
        }

        username = Session.getUsername();
    }

    @Override
    protected Object getRetainedState() {
        return null;
    }

    @Override
    protected boolean onRetainedState(Object retainedState) {
        return true;
    }

    @Override
    protected void onInitialize() {
        // Sets the title, applies the branded background when both the root view and a theme
        // exist, looks up the two views and starts in the loading state.
        setTitle(BaseFeatureType.ACCOUNT_SETTINGS.getName(this));

        View v = findViewById(R.id.wp_devices_root);
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (v != null && theme != null) {
            v.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        devicesFrame = findViewById(R.id.wp_devices_frame);
        loadingContainer = findViewById(R.id.Loading_Container);

        showLoadingView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_act_devices;
    }

    @Override
    protected boolean hasRequiredData() {
        // False until the data fragment exists and reports its data loaded; onContentReady waits
        // on this.
        return loadingFragment != null && loadingFragment.isDataLoaded();
    }

    @Override
    public IAuthenticationComponentAPI.ITwoFactorInformation getTwoFactorInformation() {
        // Null until the data fragment exists; the two-factor screens receive whatever this
        // returns.
        if (loadingFragment != null) {
            return loadingFragment.getTwoFactorInfo();
        }

        return null;
    }

    @Override
    public GetPatientPreferencesResponse getPatientPreferences() {
        // Null until the data fragment exists; onContactInfoClicked then skips opening
        // notification preferences.
        if(loadingFragment != null) {
            return loadingFragment.getPreferences();
        }

        return null;
    }

    @Override
    public boolean canNavigateBack() {
        return false;
    }

    @Override
    protected boolean shouldPrefixRefusalTitle() {
        return false;
    }

    @Override
    protected boolean isCloseButtonEnabled() {
        return true;
    }

    @Override
    protected void onContentReady() {
        // Each load callback of the data fragment calls this, so the display is built only once
        // the data fragment reports everything loaded.
        if (!hasRequiredData()) {
            return;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // isContentReady is true only when a display fragment is attached, so an existing one is
        // removed in the same transaction that adds its replacement.
        if (isContentReady()) {
            fragmentTransaction.remove(displayFragment);
        }
        showDeviceList();

        displayFragment = AccountSettingsFragment.newInstance();
        fragmentTransaction.add(R.id.wp_devices_frame, displayFragment, _DISPLAY);
        // commitAllowingStateLoss lets the display be added even when a load callback arrives
        // after the activity state has been saved, where a plain commit would throw.
        fragmentTransaction.commitAllowingStateLoss();

        // The flag is cleared before opening the passcode flow, so later rebuilds from refreshes
        // do not open it again.
        if(passcodeImmediately) {
            passcodeImmediately = false;
            onPasscodeContainerClicked();
        }
    }

    /**
     * Called once the required data for the activity is loaded, enabling the device list to display.
     * @param device The device associated with this account.
     * @param devices The device list for this account.
     */
    @Override
    public void onDevicesLoaded(Device device, List devices) {
        onContentReady();
    }

    /**
     * The devices could not be loaded: tell the user when asked to, and close the screen.
     */
    @Override
    public void onDevicesNotLoaded(ServerResponse error, boolean showErrorMessage) {
        // When showErrorMessage is false the failure is ignored here and the loading view stays
        // up.
        if (showErrorMessage) {
            onDeviceLoadFailed(error, true);
        }
    }

    @Override
    public void onPreferencesLoaded(GetPatientPreferencesResponse preferences) {
        // Like onDevicesLoaded, this only rebuilds the display once all data is loaded.
        onContentReady();
    }

    /**
     * Called once the two factor information is loaded.
     * @param twoFactorInformation the 2fa information
     */
    @Override
    public void onTwoFactorInformationLoaded(IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInformation) {
        onContentReady();
    }

    /**
     * Begin a chain of activities that will lead the user through changing his password.
     */
    @Override
    public void onPasswordChangeClicked() {
        startActivity(PasswordChangeActivity.createIntent(this, PasswordChangeActivity.PasswordChangeType.PasswordReset));
    }

    @Override
    public void onLanguageChangeClicked() {
        // The language picker opens through the deep link component; without it the click does
        // nothing.
        IDeepLinkComponentAPI deepLinkApi = ComponentAPIProvider.getDefaultInstance()
                .getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkApi != null) {
            deepLinkApi.openDeepLink(this, deepLinkApi.createDeepLink(DeepLinkFeatureIdentifier.LANGUAGE_PICKER, null));
        }
    }

    /**
     * Open the copyright page.
     */
    @Override
    public void onCopyrightClicked() {
        DeepLinkManager.openDeepLink(this, DeepLinkManager.createDeepLink("epichttp://", DeepLinkFeatureIdentifier.COPYRIGHT, null));
    }

    /**
     * Launch a deeplink of the associated component that a user requests to view.
     */
    @Override
    public void onContactInfoClicked() {
        // With the personal information feature, contact details open by deep link; otherwise the
        // notification preferences screen opens with the loaded email and phone under request code
        // 100, and nothing happens if preferences are not loaded.
        if (Session.getWebServer().isFeatureAvailable(SupportedFeature.MO_PERSONAL_INFORMATION)) {
            DeepLinkManager.openDeepLink(this, DeepLinkManager.createDeepLink("epichttp://", DeepLinkFeatureIdentifier.PERSONAL_INFORMATION, null));
        } else {
            GetPatientPreferencesResponse userPreferences = getPatientPreferences();
            if (userPreferences != null) {
                Intent notificationPrefsIntent = NotificationPreferencesActivity.createIntent(this, userPreferences.getEmailAddress(), userPreferences.getPhoneNumber());
                startActivityForResult(notificationPrefsIntent, 100);
            }
        }
    }

    @Override
    public void onCommunicationPreferencesClicked() {
        DeepLinkManager.openDeepLink(this, DeepLinkManager.createDeepLink("epichttp://", DeepLinkFeatureIdentifier.COMMUNICATION_PREFERENCES, null));
    }

    @Override
    public void onPersonalizeClicked() {
        DeepLinkManager.openDeepLink(this, DeepLinkManager.createDeepLink("epichttp://", DeepLinkFeatureIdentifier.PERSONALIZE, null));
    }

    @Override
    public void onDeactivateClicked() {
        DeepLinkManager.openDeepLink(this, DeepLinkManager.createDeepLink("epichttp://", DeepLinkFeatureIdentifier.ACCOUNT_DEACTIVATION, null));
    }

    @Override
    public void onTotpOptInClicked() {
        DeepLinkManager.openDeepLink(this, DeepLinkManager.createDeepLink("epichttp://", DeepLinkFeatureIdentifier.TWO_FACTOR_OPT_IN_TOTP, null));
    }

    @Override
    public void onTwoFactorDescriptionClicked() {
        // The two-factor opt-in screen is started for result code 101, which onActivityResult
        // handles together with 100: it may start a verification screen or reload the data.
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getDefaultInstance()
                .getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);

        if (authenticationComponentAPI == null) {
            return;
        }

        UserContext userContext = ContextProvider.getInstance().createUserContext(Session.getWebServer(), Session.getCurrentUser());
        Fragment fragment = authenticationComponentAPI.getFragmentForTwoFactorOptIn(userContext, getTwoFactorInformation());
        Intent intent = ComponentActivity.createIntentWithOptions(this, fragment, true, false, false);
        startActivityForResult(intent, 101);
    }

    @Override
    public void onTwoFactorOptInClicked() {
        // Unlike the description screen, onboarding is started without a result, so its return
        // does not reload data here.
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getDefaultInstance()
                .getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);

        if (authenticationComponentAPI == null) {
            return;
        }

        UserContext userContext = ContextProvider.getInstance().createUserContext(Session.getWebServer(), Session.getCurrentUser());
        IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInformation = getTwoFactorInformation();
        Fragment fragment = authenticationComponentAPI.getFragmentForTwoFactorOnboarding(userContext, twoFactorInformation);
        Intent fragmentIntent = ComponentActivity.createIntentWithOptions(this, fragment, true, false, false);
        startActivity(fragmentIntent);
    }

    @Override
    public void onPasscodeContainerClicked() {
        // Mirrors onBiometricClicked: another user's login or token leads to the in-use dialog, an
        // existing passcode to a removal confirmation, and otherwise password verification
        // followed by the new-passcode screen.
        final boolean isCovidInUseByOther = hasCovidTokenInUseByOther();
        if (isLoginInUseByOther() || isCovidInUseByOther) {
            showInUseDialog(true, isCovidInUseByOther);
            return;
        }

        if (ThisDevice.isPasscodeSet()) {
            final String removeTitle = getString(R.string.wp_passcode_remove_title);
            final String removeMessage = getString(R.string.wp_passcode_remove_message);
            AlertUtil.AlertDialogFragment removePasscodeDialog = AlertUtil.create(this, ContextProvider.getCurrentTheme(), removeTitle, removeMessage, true);
            removePasscodeDialog.setPositiveButton(getString(R.string.wp_passcode_remove_messageposbutton), this::onRemovePasscodeConfirmed);
            removePasscodeDialog.setNegativeButton(getString(R.string.wp_passcode_remove_messagenegbutton), null);
            removePasscodeDialog.show(getSupportFragmentManager(), null);
        } else {
            requestPasswordVerification(REQUEST_CODE_VERIFY_PASSWORD_PASSCODE, getString(R.string.wp_passcode_new_title));
        }
    }

    @Override
    public void onPasscodeChangeClicked() {
        // Only an existing passcode can be changed; the update request code routes the verified
        // password to the passcode screen in UPDATE mode.
        if (!ThisDevice.isPasscodeSet()) {
            return;
        }

        final boolean isCovidTokenInUseByOther = hasCovidTokenInUseByOther();
        if (isLoginInUseByOther() || isCovidTokenInUseByOther) {
            showInUseDialog(true, isCovidTokenInUseByOther);
            return;
        }

        requestPasswordVerification(REQUEST_CODE_VERIFY_PASSWORD_PASSCODE_UPDATE, getString(R.string.wp_passcode_update_title));
    }

    @Override
    public void onCovidCheckClicked() {
        // Returns without action when the authentication component or the web server is missing.
        IAuthenticationComponentAPI authenticationComponentAPI =
                ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        WebServer webServer = Session.getWebServer();
        if (authenticationComponentAPI == null || webServer == null) {
            return;
        }
        String currentOrgId = webServer.getOrgId();
        IAuthenticationComponentAPI.IRestrictedAccessToken covidToken = authenticationComponentAPI.getRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus);
        // A token object counts as present only if it holds values.
        boolean containsCovidToken = covidToken != null && covidToken.hasValues();
        boolean isLoginInUseByOther = isLoginInUseByOther();

        if (containsCovidToken || isLoginInUseByOther) {
            String title, message, positiveButtonText, negativeButtonText;
            DialogInterface.OnClickListener positiveOnClickListener;

            // The turn-off dialog appears only when the token belongs to this org and, ignoring
            // case, to this user. Any other token, or another user's secondary login, gives the
            // overwrite dialog; for example, a token for another org id leads to replacement.
            if (containsCovidToken && StringUtils.equalsNullSafe(covidToken.getOrgId(), currentOrgId) && StringUtils.equalsIgnoreCaseNullSafe(covidToken.getUsername(), Session.getUsername())) {
                title = getString(R.string.wp_infection_control_prelogincovid_toggle_off_alert_title);
                message = getString(R.string.wp_infection_control_prelogincovid_toggle_off_alert_message);
                positiveButtonText = getString(R.string.wp_generic_yes);
                negativeButtonText = getString(R.string.wp_generic_no);
                positiveOnClickListener = (dialog, which) -> { onDisableCovidClicked(dialog, which); };
            } else {
                title = getString(R.string.wp_infection_control_prelogincovid_overwrite_alert_title);
                if (isLoginInUseByOther) {
                    message = BiometricUtils.isBiometricAvailable(this) ? getString(R.string.wp_infection_control_prelogincovid_inuse_message_and_secondarylogin,
                            getString(R.string.wp_core_biometrics_label), Session.getOrganizationName()) :
                            getString(R.string.wp_infection_control_prelogincovid_inuse_message_and_passcode, Session.getOrganizationName());
                } else {
                    message = getString(R.string.wp_infection_control_prelogincovid_overwrite_alert_message);
                }
                positiveButtonText = getString(R.string.wp_infection_control_prelogincovid_overwrite_alert_replace_button);
                negativeButtonText = getString(R.string.wp_generic_button_title_cancel);
                positiveOnClickListener = (dialog, which) -> { onReplaceCovidTokenClicked(isLoginInUseByOther, dialog, which); };
            }

            // This dialog takes its styling from the web server rather than the current theme used
            // by the other dialogs.
            AlertUtil.AlertDialogFragment infectionControl = AlertUtil.create(this, webServer, title, message, true);
            infectionControl.setPositiveButton(positiveButtonText, positiveOnClickListener);
            infectionControl.setNegativeButton(negativeButtonText, null);
            infectionControl.show(getSupportFragmentManager(), null);
        } else {
            // With no token and no other user's login, the infection control flow starts directly.
            launchInfectionControl();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the flag is not read again, so the passcode flow opens at most once per
        // launch.
        if(savedInstanceState != null){
            return;
        }

        passcodeImmediately = getIntent().getBooleanExtra(_PASSCODEIMMED, false);
    }

    @Override
    protected void onSaveContent(Bundle outState) {
        // nothing
    }

    @Override
    protected void onRestoreContent(@NonNull Bundle savedContent) {
        // nothing
    }

    @Override
    protected void onNoContent() {
        // Attach the data fragment if it isn't added yet
        if (loadingFragment != null && !loadingFragment.isAdded()) {
            // The data fragment is added without a container, only under its tag, so onInitialize
            // can find and reuse it after recreation; isAdded prevents adding it twice.
            getSupportFragmentManager().beginTransaction().add(loadingFragment, _LOADING).commit();
        }
    }

    @Override
    protected boolean isContentReady() {
        // True only when a display fragment exists and is attached.
        return displayFragment != null && displayFragment.isAdded();
    }

    /**
     * Loads the account settings data (preferences, devices, two-factor information) again.
     */
    private void loadPatientData() {
        // Hides the list and restarts loading in the data fragment, whose callbacks lead back to
        // onContentReady.
        if (loadingFragment != null) {
            showLoadingView();
            loadingFragment.reset();
        }
    }

    /**
     * The two-factor screens changed the user's settings: reload them.
     */
    private void handleTwoFactorResult() {
        // Reloads all settings data through loadPatientData.
        loadPatientData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Checked before the RESULT_OK test, so this result code reloads data whatever the request
        // code was.
        if (resultCode == 10001) {
            handleTwoFactorResult();
        }

        // Every branch below handles only successful results.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Results from notification preferences (100) and two-factor description (101) start at
        // most one verification screen, checked in the order contact, email, mobile; with no flag
        // set the data is reloaded.
        if (requestCode == 100 || requestCode == 101) {
            if (data != null && data.getBooleanExtra("launch_contact_verification", false)) {
                PatientContext patientContext = WebSessionManager.getPatientContext();
                startActivity(BaseFeatureType.CONTACT_VERIFICATION.getComponentIntent(this, patientContext));
            } else if (data != null && data.getBooleanExtra("launch_email_verification", false)) {
                PatientContext patientContext = WebSessionManager.getPatientContext();
                startActivity(BaseFeatureType.EMAIL_VERIFICATION.getComponentIntent(this, patientContext));
            } else if (data != null && data.getBooleanExtra("launch_mobile_verification", false)) {
                PatientContext patientContext = WebSessionManager.getPatientContext();
                startActivity(BaseFeatureType.MOBILE_VERIFICATION.getComponentIntent(this, patientContext));
            } else {
                if (loadingFragment != null) {
                    showLoadingView();
                    loadingFragment.reset();
                }
            }
        }

        // A completed onboarding starts creation of the COVID status token, with the loading view
        // shown until its listener restores the list.
        if (requestCode == REQUEST_INFECTION_CONTROL) {
            if (data.getBooleanExtra("ONBOARDING_ACTION_COMPLETE", false)) {
                showLoadingView();
                startCovidTokenCreation();
            }
        }

        // Arrival setup succeeded: the switch is checked and appointment location monitoring
        // resumes.
        if (requestCode == REQUEST_SHOW_EPIC_LOGIN) {
            if (displayFragment != null) {
                displayFragment.setArrivalChecked(true);
            }
            AppointmentLocationManager.resumeMonitoring(this);
        }

        // The passcode screen's own results are handled here and then fall through; the switch
        // below has no case for these codes.
        if (requestCode == REQUEST_CODE_SET_PASSCODE) {
            onPasscodeSet();
        }

        if (requestCode == REQUEST_CODE_UPDATE_PASSCODE) {
            onPasscodeUpdated();
        }

        // The remaining branches need a result intent. The simulated result from
        // requestPasswordVerification carries an empty intent, so it still continues.
        if (data == null) {
            return;
        }

        String password = data.getStringExtra(_PASSWORDEXTRA);
        // A missing or empty password becomes "", so the routed methods never receive null.
        if (TextUtils2.isEmpty(password)) {
            password = "";
        }

        // Routes the verified password: biometric codes register this device, the passcode codes
        // open the passcode screen as new or as update.
        switch (requestCode) {
            case REQUEST_CODE_VERIFY_PASSWORD_BIOMETRIC:
                addDevice(password);
                break;
            case REQUEST_CODE_VERIFY_PASSWORD_PASSCODE:
                startPasscodeSetting(password, REQUEST_CODE_SET_PASSCODE);
                break;
            case REQUEST_CODE_VERIFY_PASSWORD_PASSCODE_UPDATE:
                startPasscodeSetting(password, REQUEST_CODE_UPDATE_PASSCODE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onArrivalSettingClicked() {
        // Turning arrival off updates the switch, the stored setting and all monitoring, notifies
        // listeners by broadcast and saves the device settings to the server; turning it on opens
        // setup for a result.
        if (LocationUtil.isArrivalMonitoringEnabled(this)) {
            displayFragment.setArrivalChecked(false);

            LocationUtil.setArrivalMonitoringEnabled(false);
            AppointmentArrivalMonitoringManager.stopAllMonitoring(this);
            BroadcastManager.sendBroadcast(this, "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_SETTINGS_CHANGED");
            savePushSettings();
        } else {
            UserContext context = ContextProvider.getInstance().createUserContext(Session.getWebServer(), Session.getCurrentUser());
            startActivityForResult(AppointmentArrivalSetupActivity.createIntent(this, context), REQUEST_SHOW_EPIC_LOGIN);
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, AccountSettingsActivity.class);
    }

    /**
     * Opens this screen and, once data is shown, starts the passcode flow through onContentReady.
     */
    public static Intent createPasscodeImmediateIntent(final Context context) {
        Intent intent = new Intent(context, AccountSettingsActivity.class);
        intent.putExtra(_PASSCODEIMMED, true);
        return intent;
    }

    /**
     * Builds a result intent carrying a password under the key onActivityResult reads.
     */
    public static Intent createPasswordIntent(String password){
        Intent i = new Intent();
        i.putExtra(_PASSWORDEXTRA, password);
        return i;
    }

    @Override
    protected void onDestroy() {
        // Restore the UI setting saved in onInitialize
        Session.switchUser(getApplicationContext(), savedUserIndex);
        BroadcastManager.unregisterReceiver(this, broadcastReceiver);
        super.onDestroy();
    }
}

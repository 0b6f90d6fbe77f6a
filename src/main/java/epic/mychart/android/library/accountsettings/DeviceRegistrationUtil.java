/*
 * Static helpers that register, list, save and remove this device on the server, and that decide
 * which account-settings features to offer. Each server call follows one pattern. An
 * XmlObjectHandler forwards the reply or error to a listener the caller supplies. A
 * CustomAsyncTask is pointed at a dated service namespace, and for posts a SoapRequestBuilder
 * builds the body first; an IOException while building it reaches the same listener error
 * callback. The availability checks combine Session feature flags and patient security with login
 * data stored in ThisDevice, and push registration adds a Play Services check before it starts the
 * registration service.
 */
package epic.mychart.android.library.accountsettings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.pushnotifications.RegistrationIntentService;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.PushConfigUtil;
import epic.mychart.android.library.utilities.XmlUtil;
import epic.mychart.android.library.utilities.XmlObjectHandler;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.SecondaryLoginUtil;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.ThisDevice;

import java.io.IOException;

public final class DeviceRegistrationUtil {

    /**
     * Passed as the custom access id to every post and get call in this class. Its meaning as -1
     * is left to CustomAsyncTask.
     */
    private static final int NO_CUSTOM_ACCESS_ID = -1;
    /**
     * Request code passed to the Play Services error dialog so that an activity can match the
     * dialog's result to this request.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Sender id used by registerForPushNotifications when PushConfigUtil has none configured for
     * the context.
     */
    private static final String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";

    private DeviceRegistrationUtil() {
        // prevent instantiation
    }

    // Add Device
    public static void addDevice(String username, String password, Device device, AddDeviceListener listener) {
        // Posts an add-device request for the given credentials. onAdded receives the server's raw
        // XML reply, which callers parse themselves (verifyCovidStatus reads it as an
        // AddDeviceResponse). onAddError receives either a server error or an IOException from
        // building the body. A null listener makes the call fire-and-forget. A session SSO
        // username that TextUtils2 reports as empty is replaced by "", so the request builder
        // never gets null here.
        String ssoUsername = Session.getAuthenticateResponse().getSsoUsernameForCache();
        ssoUsername = TextUtils2.isEmpty(ssoUsername) ? "" : ssoUsername;
        XmlObjectHandler<String> addDeviceHandler = new XmlObjectHandler<String>() {
            @Override
            public void onResponse(String response) {
                if (listener != null) {
                    listener.onAdded(response);
                }
            }

            @Override
            public void onError(ServerResponse error) {
                if (listener != null) {
                    listener.onAddError(error);
                }
            }
        };
        // The task carries the handler, so the asynchronous reply comes back through
        // addDeviceHandler rather than as a return value.
        CustomAsyncTask async = new CustomAsyncTask(addDeviceHandler);
        async.setNamespace(CustomAsyncTask.Namespace.MyChart_2015_Service);
        // If building the body throws, no request is sent, and the IOException is wrapped in a
        // ServerResponse so callers handle one error path.
        try {
            String postRequest = buildAddDeviceRequest(username, password, device, ssoUsername);
            async.post("auth/device/add", postRequest, NO_CUSTOM_ACCESS_ID);
        } catch (IOException ex) {
            if (listener != null) {
                listener.onAddError(new ServerResponse(ex));
            }
        }
    }

    /**
     * Writes the credentials first, then a nested Device element, then the SSO username. Each
     * startElement must be closed by a matching endElement in reverse order, or the document will
     * not nest correctly.
     */
    private static String buildAddDeviceRequest(String username, String password, Device device, String ssoUsername) throws IOException {
        // Setup the buffer.
        SoapRequestBuilder soapRequestBuilder = new SoapRequestBuilder(
                CustomAsyncTask.Namespace.MyChart_2015_Service);
        soapRequestBuilder.startDocument();

        // Start the AddDeviceRequest.
        soapRequestBuilder.startElement("AddDeviceRequest");
        soapRequestBuilder.addElement("Username", username);
        soapRequestBuilder.addElement("Password", password);

        // Start the Device.
        soapRequestBuilder.startElement("Device");
        soapRequestBuilder.addElement("Name", device.getName());
        soapRequestBuilder.addElement("ID", device.getId());
        // The Model element is filled from the device's display name; no separate model value is
        // sent.
        soapRequestBuilder.addElement("Model", device.getDisplayName());
        soapRequestBuilder.addElement("AppID", device.getAppId());
        soapRequestBuilder.endElement("Device");
        // Written at the request level, outside Device, because endElement("Device") has already
        // run.
        soapRequestBuilder.addElement("SsoUsernameForCache", ssoUsername);

        // Close the AddDeviceRequest.
        soapRequestBuilder.endElement("AddDeviceRequest");
        soapRequestBuilder.endDocument();
        return soapRequestBuilder.toString();
    }

    //
    //   Play Services
    //

    public static boolean checkPlayServices(Context context, boolean showErrorDialog) {
        // Returns false for any result other than SUCCESS. The resolution dialog appears only when
        // all three conditions hold: the error is one the user can resolve, the context is an
        // Activity (getErrorDialog needs one), and showErrorDialog is true. For example, a call
        // with an application context gets only the false return and no dialog.
        boolean playServicesExist = true;

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);

        if (resultCode != ConnectionResult.SUCCESS) {
            playServicesExist = false;
            if (googleApiAvailability.isUserResolvableError(resultCode) && context instanceof Activity && showErrorDialog) {
                Dialog dialog = googleApiAvailability.getErrorDialog((Activity) context, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
                dialog.show();
            }
        }

        return playServicesExist;
    }

    //
    //   Patient Preferences
    //

    public static AsyncTask getPatientPreferences(final GetPreferencesListener listener) {
        // Fetches the patient's preferences from the 2016 service and hands the parsed
        // GetPrefsResponse element to onLoaded. The started task is returned as an AsyncTask.
        XmlObjectHandler<String> prefHandler = new XmlObjectHandler<String>() {
            @Override
            public void onResponse(String responseDetails) {
                if (listener != null) {
                    // The reply is parsed only when there is a listener to receive it.
                    GetPatientPreferencesResponse response = XmlUtil.parseSingle(responseDetails, "GetPrefsResponse", GetPatientPreferencesResponse.class);
                    listener.onLoaded(response);
                }
            }

            @Override
            public void onError(ServerResponse serverResponse) {
                listener.onError(serverResponse);
            }
        };

        CustomAsyncTask async = new CustomAsyncTask(prefHandler);
        async.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);

        // A GET with no body, so unlike the post calls there is no IOException path to report.
        async.getObject("preferences/getPatientPreferences", NO_CUSTOM_ACCESS_ID);

        return async;
    }

    //
    //   Push Notifications
    //

    public static void registerForPushNotifications(Context context, boolean showErrorDialog, PlayServicesListener listener) {
        // Nothing happens, and the listener is not called, when push is unavailable for this
        // session or branding or when the sender id resolves to empty. The listener hears only
        // about missing Play Services.
        if (isPushNotificationsAvailable()) {
            String senderId;
            // A sender id configured through PushConfigUtil takes priority; otherwise
            // PROJECT_NUMBER is used.
            if (PushConfigUtil.hasSenderId(context)) {
                senderId = PushConfigUtil.getSenderId(context);
            } else {
                // fall back to the default sender id
                senderId = PROJECT_NUMBER;
            }

            //if senderId is still empty, then, we won't support push notification here
            if (!TextUtils2.isEmpty(senderId)) {
                // Stored on the shared device object before registration starts;
                // buildSaveDeviceRequest later sends it as SenderID.
                ThisDevice.getDevice().setSenderId(senderId);

                // showErrorDialog controls whether the Play Services resolution dialog can appear.
                if (checkPlayServices(context, showErrorDialog)) {
                    // Registration work is queued to RegistrationIntentService, and the general
                    // notification channel is ensured in the same branch, so both happen only when
                    // Play Services are present.
                    RegistrationIntentService.enqueue(context, new Intent(context, RegistrationIntentService.class));
                    // making sure proper notification channel is created
                    NotificationUtil.ensureGeneralChannel(context);
                } else {
                    // Let the listener know that Play Services are not available
                    if (listener != null) {
                        listener.onPlayServicesNotFound();
                    }
                }
            }
        }
    }

    /**
     * Device management is offered if any one condition holds: a trusted session, push
     * notifications available, or secondary login enabled.
     */
    public static boolean isDeviceManagementAvailable() {
        boolean isTrusted = Session.isTrusted();
        boolean pushAvailable = isPushNotificationsAvailable();
        return isTrusted || pushAvailable || SecondaryLoginUtil.isSecondaryLoginEnabled();
    }

    /**
     * All four conditions must hold: secondary login is supported, biometrics are available on the
     * device, a fingerprint login is stored for the server's org, and a non-empty username is
     * stored for that org.
     */
    public static boolean isBiometricLoginAvailable(Context context, WebServer selectedServer) {
        return SecondaryLoginUtil.isSecondaryLoginSupported() && BiometricUtils.isBiometricAvailable(context)
                && ThisDevice.hasFingerprint(selectedServer.getOrgId()) && !TextUtils2.isEmpty(ThisDevice.getUsername(selectedServer.getOrgId())) ;
    }

    public static boolean isPreferencesAvailable() {

        // Both the 2022 communication-preferences feature and the PATIENTPREFERENCES security
        // point for the current patient are required; shouldShowPreferences checks the same
        // security point.
        boolean hasFeature = Session.hasFeatures2022(AuthenticateResponse.Available2022Features.MO_COMMUNICATION_PREFERENCES);
        boolean hasSecurity = Session.matchesPatient("PATIENTPREFERENCES", Session.getUserAsPatient());
        return hasFeature && hasSecurity;
    }

    /**
     * Checks passcode login and a stored passcode and username for the server's org.
     */
    public static boolean isPasscodeLoginAvailable(WebServer server) {
        // Stored passcode and username are looked up by this server's org id, so data stored under
        // another org id does not satisfy the check.
        return SecondaryLoginUtil.isPasscodeLoginEnabled() && ThisDevice.hasPasscodeFor(server.getOrgId()) && !TextUtils2.isEmpty(ThisDevice.getUsername(server.getOrgId()));
    }

    public static boolean isPasswordChangeAvailable() {
        // Both the 2017 password-services feature and the PASSWORDCHANGE security point for the
        // current patient are required.
        boolean hasFeature = Session.hasFeatures2017(AuthenticateResponse.Available2017Features.PASSWORD_SERVICES);
        boolean hasSecurity = Session.matchesPatient("PASSWORDCHANGE", Session.getUserAsPatient());
        return hasFeature && hasSecurity;
    }

    public static boolean isPushNotificationsAvailable() {
        // Both the session's 2016 push feature and branding support are required, so a branded app
        // whose resources turn push off reports false even when the server offers the feature.
        return Session.hasFeatures2016(AuthenticateResponse.Available2016Features.PUSH_NOTIFICATIONS) &&
                isPushBrandingSupported();
    }

    public static boolean shouldShowPreferences() {

        // The older preferences screen is shown only when communication preferences are
        // unavailable. For example, a session with both the 2022 and the 2016 features gets false
        // at this step, while a session with only the 2016 GET_PREFERENCES feature and
        // PATIENTPREFERENCES security gets true.
        if (isPreferencesAvailable()) {
            // The communication preferences feature takes precedence over these preferences.
            return false;
        }

        boolean hasFeature = Session.hasFeatures2016(AuthenticateResponse.Available2016Features.GET_PREFERENCES);
        boolean hasSecurity = Session.matchesPatient("PATIENTPREFERENCES", Session.getUserAsPatient());
        return hasFeature && hasSecurity;
    }

    //
    //   Device Management
    //

    public static void loadDevices(DeviceListener listener) {
        // Requests the device list from the 2015 service. CustomAsyncTask.getList turns each
        // Device element into a Device, and the resulting ServerList or the error goes to the
        // listener.
        XmlObjectHandler<ServerList> devicesHandler = new XmlObjectHandler<ServerList>() {
            @Override
            public void onResponse(ServerList list) {
                if (listener != null) {
                    listener.onDeviceLoaded(list);
                }
            }

            @Override
            public void onError(ServerResponse serverResponse) {
                if (listener != null) {
                    listener.onDeviceNotLoaded(serverResponse);
                }
            }
        };
        CustomAsyncTask async = new CustomAsyncTask(devicesHandler);
        async.setNamespace(CustomAsyncTask.Namespace.MyChart_2015_Service);
        async.getList("auth/device/list", null, Device.class, "Device", NO_CUSTOM_ACCESS_ID);
    }

    public static void removeAllDevices(RemoveDeviceListener listener) {
        // Asks the server to remove all devices for the account. The reply is judged as text:
        // after TextUtils2.cleanString, any reply containing ">true</success>" calls onRemoved,
        // and any other reply, including a false flag, calls onRemoveFailed. Server errors go to
        // onError.
        XmlObjectHandler<String> removeHandler = new XmlObjectHandler<String>() {
            @Override
            public void onResponse(String responseDetails) {
                if (listener != null) {
                    String success = TextUtils2.cleanString(responseDetails);
                    if (success.contains(">true</success>")) {
                        listener.onRemoved();
                    } else {
                        listener.onRemoveFailed();
                    }
                }
            }

            @Override
            public void onError(ServerResponse serverResponse) {
                if (listener != null) {
                    listener.onError(serverResponse);
                }
            }
        };

        CustomAsyncTask async = new CustomAsyncTask(removeHandler);
        async.setNamespace(CustomAsyncTask.Namespace.MyChart_2015_Service);
        async.getObject("auth/device/removeall", NO_CUSTOM_ACCESS_ID);
    }

    static void removeDevice(String deviceId, String appId, RemoveDeviceListener listener) {
        // Package-private removal of one device, identified by its device id and app id. The reply
        // is judged by the same ">true</success>" text check as removeAllDevices, and
        // body-building failures go to onError.
        XmlObjectHandler<String> addDeviceHandler = new XmlObjectHandler<String>() {
            @Override
            public void onResponse(String response) {
                if (listener != null) {
                    String success = TextUtils2.cleanString(response);
                    if (success.contains(">true</success>")) {
                        listener.onRemoved();
                    } else {
                        listener.onRemoveFailed();
                    }
                }
            }

            @Override
            public void onError(ServerResponse error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        };
        CustomAsyncTask async = new CustomAsyncTask(addDeviceHandler);
        async.setNamespace(CustomAsyncTask.Namespace.MyChart_2015_Service);
        try {
            String postRequest = buildRemoveDeviceRequest(deviceId, appId);
            async.post("auth/device/remove", postRequest, NO_CUSTOM_ACCESS_ID);
        } catch (IOException ex) {
            if (listener != null) {
                listener.onError(new ServerResponse(ex));
            }
        }
    }

    /**
     * The device id is written twice: once as a string item inside DeviceIDs, and once as ID
     * beside AppID inside Devices/DeviceToDelete. Both lists therefore describe the same single
     * device.
     */
    private static String buildRemoveDeviceRequest(String deviceId, String appId) throws IOException {
        // Setup the buffer.
        SoapRequestBuilder soapRequestBuilder = new SoapRequestBuilder(
                CustomAsyncTask.Namespace.MyChart_2015_Service);
        soapRequestBuilder.startDocument();

        // Start the RemoveDevicesRequest.
        soapRequestBuilder.startElement("RemoveDevicesRequest");

        // Start the DeviceIDs.
        soapRequestBuilder.startElement("DeviceIDs");
        // This item is written in its own arrays namespace rather than in the request's service
        // namespace.
        soapRequestBuilder.addNamespacedElement("string", deviceId, "http://schemas.microsoft.com/2003/10/Serialization/Arrays", false);
        soapRequestBuilder.endElement("DeviceIDs");

        // Start the Devices.
        soapRequestBuilder.startElement("Devices");
        soapRequestBuilder.startElement("DeviceToDelete");
        soapRequestBuilder.addElement("ID", deviceId);
        soapRequestBuilder.addElement("AppID", appId);
        soapRequestBuilder.endElement("DeviceToDelete");
        soapRequestBuilder.endElement("Devices");

        // Close the RemoveDevicesRequest.
        soapRequestBuilder.endElement("RemoveDevicesRequest");
        soapRequestBuilder.endDocument();
        return soapRequestBuilder.toString();
    }

    //
    //   Save Device
    //

    public static void saveDevice(Device device, boolean suppressDevice, SaveDeviceListener listener) {
        // Posts the current device state to the 2016 service, with suppressDevice sent as
        // SuppressDeviceCreation. The reply is judged by the same ">true</success>" text check:
        // onSave or onFailSave. Server errors and body-building IOExceptions both go to
        // OnServerError.
        XmlObjectHandler<String> saveHandler = new XmlObjectHandler<String>() {
            @Override
            public void onResponse(String responseDetails) {
                if (listener != null) {
                    String success = TextUtils2.cleanString(responseDetails);
                    if (success.contains(">true</success>")) {
                        listener.onSave();
                    } else {
                        listener.onFailSave();
                    }
                }
            }

            @Override
            public void onError(ServerResponse serverResponse) {
                if (listener != null) {
                    listener.OnServerError(serverResponse);
                }
            }
        };
        CustomAsyncTask async = new CustomAsyncTask(saveHandler);
        async.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        try {
            String requestQuery = buildSaveDeviceRequest(device, suppressDevice);
            async.post("auth/device/save", requestQuery, NO_CUSTOM_ACCESS_ID);
        } catch (IOException ex) {
            if (listener != null) {
                listener.OnServerError(new ServerResponse(ex));
            }
        }
    }

    /**
     * Most values come from the Device, but IsDevBuild is always the literal false, and
     * ArrivalFeatureStatus is read from LocationUtil when the body is built.
     */
    private static String buildSaveDeviceRequest(Device device, boolean suppressDevice) throws IOException {
        // Setup the buffer.
        SoapRequestBuilder soapRequestBuilder = new SoapRequestBuilder(
                CustomAsyncTask.Namespace.MyChart_2016_Service);
        soapRequestBuilder.startDocument();

        // Start the SaveDeviceRequest.
        soapRequestBuilder.startElement("SaveDeviceRequest");
        soapRequestBuilder.addElement("ID", device.getId());
        soapRequestBuilder.addElement("AppID", device.getAppId());
        soapRequestBuilder.addElement("PNToken", device.getPnToken());
        soapRequestBuilder.addElement("DeviceName", device.getName());
        // The status object is sent as its integer text; for example, a status whose getPnStatus()
        // returns 2 is written as "2".
        soapRequestBuilder.addElement("PNStatus", Integer.toString(device.getPnStatus().getPnStatus()));
        soapRequestBuilder.addElement("IsDevBuild", "false");
        soapRequestBuilder.addElement("OSVersion", device.getOsVersion());
        soapRequestBuilder.addElement("SenderID", device.getSenderId());
        soapRequestBuilder.addElement("SuppressDeviceCreation", Boolean.toString(suppressDevice));
        soapRequestBuilder.addElement("ArrivalFeatureStatus", Integer.toString(LocationUtil.getArrivalFeatureStatus().getValue()));

        // Close the SaveDeviceRequest.
        soapRequestBuilder.endElement("SaveDeviceRequest");
        soapRequestBuilder.endDocument();
        return soapRequestBuilder.toString();
    }


    /**
     * AllSMTPNotifications and AllSMSNotifications are always written as false; only the email and
     * phone vary between calls.
     */
    private static String buildPreferencesReviewRequest(String email, String phone) throws IOException {
        // Setup the buffer.
        SoapRequestBuilder soapRequestBuilder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2016_Service);
        soapRequestBuilder.startDocument();

        // Start the PreferencesReviewAlertRequest.
        soapRequestBuilder.startElement("PreferencesReviewAlertRequest");
        soapRequestBuilder.addElement("Email", email);
        soapRequestBuilder.addElement("Phone", phone);
        soapRequestBuilder.addElement("AllSMTPNotifications", Boolean.toString(false));
        soapRequestBuilder.addElement("AllSMSNotifications", Boolean.toString(false));

        // Close the PreferencesReviewAlertRequest.
        soapRequestBuilder.endElement("PreferencesReviewAlertRequest");
        soapRequestBuilder.endDocument();
        return soapRequestBuilder.toString();
    }

    /**
     * Posts the reviewed email and phone to the 2016 service. It returns the started task, or null
     * when building the body failed; in that case the listener has already received the error.
     */
    public static AsyncTask savePreferencesReview(String email, String phone, final SavePreferencesListener listener) {
        XmlObjectHandler<String> handler = new XmlObjectHandler<String>() {
            @Override
            public void onResponse(String responseDetails) {
                if (listener != null) {
                    SaveNotificationPreferencesResponse response =
                            XmlUtil.parseSingle(responseDetails, "PreferencesReviewAlertResponse",
                                    SaveNotificationPreferencesResponse.class);
                    // On success, three flags go to onSaved in this order: mismatched email,
                    // mismatched phone, contact verification disabled. On failure, only the
                    // phone-validity flag reaches onSaveFailed.
                    if (response.isSuccess()) {
                        listener.onSaved(response.isMismatchedEmail(),
                                response.isMismatchedPhone(), response.isContactVerificationDisabled());
                    } else {
                        listener.onSaveFailed(response.isPhoneValid());
                    }
                }
            }

            @Override
            public void onError(ServerResponse serverResponse) {
                listener.onError(serverResponse);
            }

        };

        CustomAsyncTask async = new CustomAsyncTask(handler);
        async.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);

        try {
            String requestQuery = buildPreferencesReviewRequest(email, phone);
            async.post("preferences/savePreferencesReview", requestQuery, NO_CUSTOM_ACCESS_ID);
        } catch (IOException ex) {
            if (listener != null) {
                listener.onError(new ServerResponse(ex));
            }
            // The post line was skipped by the exception, so clearing the reference makes the
            // method return null instead of a task that never started.
            async = null;
        }

        return async;
    }

    //
    //   Prelogin Discovery Alert
    //

    /**
     * Returns true, if we should show the prelogin discovery alert to the user. If user hasn't opted to not see the
     * alert before.
     */
    public static boolean isPreloginAlertEnabled() {
        // The checks run from broadest to narrowest. For example, a user with secondary login
        // enabled and no opt-out, but with a passcode set, still gets false at the last step.
        if (!SecondaryLoginUtil.isSecondaryLoginEnabled()) {
            return false;
        }
        // If the current login user has opted for no prelogin-alert, we will respect their choice.
        if (ThisDevice.isNoAlert(Session.getUserAccountId())) {
            return false;
        }
        // A device that already uses a secondary verification method does not get the discovery alert.
        return !ThisDevice.hasPasscode() && !ThisDevice.isFingerprintEnabled();
    }

    public static boolean isPushBrandingSupported() {
        // Unbranded apps always support push. A branded app reads the
        // Branding_Supports_Push_Notifications boolean resource through
        // MyChartManager.applicationContext, so that context must be set before this is called.
        if (!MyChartManager.isBrandedApp()) {
            return true;
        } else {
            return MyChartManager.applicationContext.getResources().getBoolean(R.bool.Branding_Supports_Push_Notifications);
        }
    }

    //
    //   Callbacks
    //

    public interface PlayServicesListener {

        /**
         * Called only from registerForPushNotifications, when checkPlayServices returns false.
         */
        void onPlayServicesNotFound();
    }

    public interface DeviceListener {

        /**
         * Receives the parsed list of Device entries from the device list request.
         */
        void onDeviceLoaded(ServerList list);

        void onDeviceNotLoaded(ServerResponse error);
    }

    public interface AddDeviceListener {

        /**
         * Receives the raw XML of the add reply, which callers parse themselves.
         */
        void onAdded(String xmlDevice);

        void onAddError(ServerResponse error);
    }

    interface RemoveDeviceListener {

        /**
         * Package-private like removeDevice; removeAllDevices reports through it too.
         */
        void onError(ServerResponse error);

        void onRemoveFailed();

        void onRemoved();
    }

    public interface SaveDeviceListener {

        /**
         * Receives both server errors and IOExceptions from building the save request.
         */
        void OnServerError(ServerResponse error);

        void onFailSave();

        void onSave();
    }

    public interface GetPreferencesListener {

        void onError(ServerResponse error);

        void onLoaded(GetPatientPreferencesResponse response);
    }

    public interface SavePreferencesListener {

        void onError(ServerResponse error);

        /**
         * The arguments carry, in order, the response's mismatched-email, mismatched-phone and
         * contact-verification-disabled flags.
         */
        void onSaved(boolean isApplicable, boolean phoneApplicable, boolean phoneDisabled);

        void onSaveFailed(boolean isPhoneValid);
    }
}

package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.file.IOnDownloadFileListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.util.Date;
import java.util.List;

/**
 * IMyChartRefComponentAPI is an interface that defines the contract for the Ref component.
 * It provides methods for managing authentication, session management, organization handling,
 * and notification management within the Ref component.
 */
public interface IMyChartRefComponentAPI extends IComponentAPI {

    /**
     * Refresh the current session.
     */
    void refreshSession();

    /**
     * Checks if the current session has expired.
     *
     * @return true if the session has expired, false otherwise.
     */
    boolean isSessionExpired();

    /**
     * Checks if more than one locale is allowed.
     *
     * @return true if more than one locale is allowed, false otherwise.
     */
    Boolean hasMultipleAllowedLocales(Context context);

    /**
     * Retrieves the status of biometric authentication.
     *
     * @return true if biometrics are enabled, false otherwise.
     */
    Boolean getBiometricsStatus(Context context);

    /**
     * Enable biometric authentication.
     *
     * @param enable true to enable biometric authentication, false to disable it.
     */
    void setBiometricsEnabled(boolean enable);

    /**
     * Checks if the user is currently authenticated.
     *
     * @return true if the user is authenticated, false otherwise.
     */
    boolean isUserAuthenticated();

    /**
     * Saves the user's login credentials.
     *
     * @param username    The username of the user.
     * @param accessToken The access token for session management.
     * @param rememberMe  true to remember the user's credentials, false otherwise.
     */
    void saveLoginCredentials(String username, String accessToken, boolean rememberMe);

    /**
     * Checks if login is required.
     *
     * @return true if login is required, false otherwise.
     */
    boolean isLoginRequired();

    /**
     * Logs out the user.
     */
    void onLogout();

    /**
     * Dismisses the warning before sharing a downloaded file for good.
     */
    void dismissDownloadWarning();

    /**
     * Clears all active sessions.
     */
    void clearAllSessions();

    /**
     * Clears the switch notification.
     */

    void clearSwitchNotification();

    /**
     * Resets the app state.
     */
    void resetAppState();

    /**
     * Creates the MyChartRef view.
     */
    View createMyChartRefView(Context context, String title, String subtitle, String actionLabel, String actionUrl, String microAppName, boolean locatorEnabled, boolean qrCodeEnabled, boolean forceOrgSwitchEnabled,
                              boolean registrationEnabled, String registrationDateString, boolean formLauncher, String titleColor, String Subtitlecolor);

    /**
     * Starts the MyChartRef process.
     */
    void startMyChartRef();

    /**
     * Retrieves the corresponding component data from the server
     *
     * @param context  Activity Context
     * @param listener The listener to call when the request completes
     */
    void fetchWebServiceData(Context context, OnWebServiceCompleteListener listener);



    /**
     * Secondary ways to unlock after the first login. TOUCHID and FACEID are listed separately
     * from the generic BIOMETRIC.
     */
    enum SecondaryLoginMethod {PASSCODE, BIOMETRIC, TOUCHID, FACEID }

    /**
     * isForLogging selects the variant of the encrypted value meant for logs, as opposed to the
     * one used elsewhere. Pass true only when the result will be written to a log.
     */
    String getEncryptedValue(String decryptedValue, boolean isForLogging);

    /**
     * Retrieves the logo associated with the organization.
     *
     * @return A Drawable object representing the organization's logo.
     */
    Drawable getOrgLogo();

    /**
     * Determines if auto login is enabled
     *
     * @return true if auto login is enabled. False otherwise
     */
    boolean isAutoLoginEnabled();

    /**
     * Parses a date string in the server's format, as opposed to a user-facing one.
     */
    Date parseServerDate(String dateString);

    /**
     * The record content arrives as a base64 string. subType and extension describe the file that
     * is shared.
     */
    Intent getSharedRecordIntent(PatientContext patientContext, Context context, String base64String, String recordName, String subType, String extension);

    /**
     * The preview values are in the same units as the source bitmap. They describe where the
     * on-screen preview sits, so the crop matches what the user saw.
     */
    Bitmap cropBitmap(Context context, Bitmap sourceBitmap, int previewWidth, int previewHeight, int previewMarginLeft, int previewMarginTop);

    /**
     * Resets the count of failed biometric logins for the organization.
     *
     * @param orgId The organization ID.
     */
    void resetBiometricFailures(String orgId);

    /**
     * Method to clear the org cache data.
     */
    void clearOrgCache();


    /**
     * Launches the setup flow.
     *
     * @param context
     */
    void launchSetupFlow(Context context);

    /**
     * Requesting for biometric
     * @param listener
     */
    public void requestBiometricEnable(IOnboardingComponentAPI.IOnEnableBiometricsListener listener);


    /**
     * Logs an audit event with the specified log type and other details.
     *
     * @param logType     The type of log.
     * @param isPastEvent true if the event occurred in the past, false otherwise.
     */
    void logAuditEvent(AuditUtil.LogType logType, AuditUtil.CommandActionType commandActionType, String message,
                       boolean isPastEvent);

    /**
     * Retrieves the device ID of the current device.
     *
     * @param context The context from which to access the device ID.
     * @return The device ID associated with the device.
     */
    String getDeviceId(Context context);

    /**
     * Stores the preferred organization ID for future use.
     *
     * @param orgId The organization ID to be stored.
     */
    void setPreferredOrgId(String orgId);

    /**
     * Saves a value for the given key.
     *
     * @param key   The key of the value.
     * @param value The value to save.
     */
    void saveUserPreference(String key, String value);

    /**
     * Retrieves the component's access status with any access restrictions applied
     *
     * @param patientContext Information about the current patient
     * @return ComponentAcessResult with allowed, reason, and restriction details.
     */
    ComponentAccessResult getMyChartRefAccess(PatientContext patientContext);

    /**
     * Checks if the biometrics feature is supported on the device.
     *
     * @return True if biometrics are supported, false otherwise.
     */
    boolean isBiometricsSupported();
    
    /**
     * Checks if the warning before sharing a downloaded file should be shown.
     *
     * @return True if the warning has not been dismissed, false otherwise.
     */
    boolean shouldShowDownloadWarning();

    /**
     * Retrieves the state of accepted terms and conditions.
     *
     * @return A boolean indicating whether the terms and conditions have been accepted.
     */
    boolean isTermsAccepted();

    /**
     * Method to get the number of login attempts made by the user.
     *
     * @return The number of login attempts.
     */
    int getLoginAttempts();

    /**
     * Checks if the user session is locked.
     *
     * @return True if the session is locked, false otherwise.
     */
    boolean isSessionLocked();

    /**
     * Formats the organization name.
     *
     * @param orgName  The original organization name.
     * @param isSubstring A boolean flag indicating whether to return a substring of the name.
     * @return The formatted organization name.
     */
    String formatOrgName(String orgName, Boolean isSubstring);


    /**
     * Counts a failed biometric login for the organization.
     *
     * @return True if the failures reached the limit, false otherwise.
     */
    boolean incrementBiometricFailures(String orgId);

    /**
     * Method to get the length of the passcode.
     *
     * @return The length of the saved passcode.
     */
    int getPasscodeLength();

    /**
     * Clears the cookies of the given URL.
     *
     * @param skipAuthCookies true to keep the login cookies.
     */
    void clearCookies(String url, boolean skipAuthCookies);


    /**
     * Method to get the linked organizations.
     *
     * @return A list of linked organizations.
     */
    List<IAuthenticationComponentAPI.IPhonebookEntry> getLinkedOrgs();

    /**
     * Method to get the available organizations.
     *
     * @return A list of organizations.
     */
    List getAvailableOrgs();

    /**
     * Method to get the recent organizations associated with the user.
     *
     * @param context The context.
     * @return A list of recent organizations.
     */
    List getRecentOrgs(Context context);

    /**
     * Clears the notifications for the application.
     */
    void clearNotifications();

    /**
     * Checks if the current locale writes the month before the day in dates.
     *
     * @return true if the month comes first; false otherwise.
     */
    boolean isMonthFirstDateFormat();

    /**
     * Checks if notifications are permitted.
     *
     * @param context The context used to check the notification permission status.
     * @return true if notifications are permitted; false otherwise.
     */
    boolean isNotificationsPermitted(Context context);

    /**
     * Retrieves the intent required to link an organization.
     *
     * @param context     The context from which the intent is being requested.
     * @param userContext The current user context.
     * @return An {@link Intent} for linking an organization.
     */
    Intent getOrgLinkIntent(Context context, UserContext userContext);

    /**
     * Retrieves the intent that opens up settings.
     *
     * @param context The context from which the intent is being requested.
     * @return An {@link Intent} that opens up settings.
     */
    Intent getSettingsIntent(Context context);

    /**
     * Retrieves the intent that opens up the organization selection.
     *
     * @param context The context from which the intent is being requested.
     * @return An {@link Intent} that opens up the organization selection.
     */
    Intent getOrgSelectionIntent(Context context);

    /**
     * Retrieves the intent for the given deep link.
     *
     * @param context  The context from which the intent is being requested.
     * @param deepLink The deep link.
     * @return An {@link Intent} for the deep link.
     */
    Intent getDeepLinkIntent(Context context, IDeepLink deepLink);

    /**
     * Checks if the sign up workflow can be launched for the given phonebook entry.
     *
     * @param phonebookEntry The phonebook entry.
     * @return true if the sign up workflow can be launched; false otherwise.
     */
    boolean canLaunchSignUpWorkflow(IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry);

    /**
     * Refreshes the alerts of the current patient.
     *
     * @param context The context from which the alerts are refreshed.
     */
    void refreshPatientAlerts(Context context);

    /**
     * Launches the notifications onboarding screen.
     *
     * @param context The context from which the screen is launched.
     */
    void launchNotificationsOnboarding(Context context);

    /**
     * Tells whether the location onboarding screen has already been shown, so it is not launched
     * again.
     */
    boolean hasUserViewedLocationOnboarding();

    /**
     * Tells whether the notifications onboarding screen has already been shown, so it is not
     * launched again.
     */
    boolean hasUserViewedNotificationsOnboarding();

    /**
     * Checks if location is permitted.
     *
     * @param context The context used to check the location permission status.
     * @return true if location is permitted; false otherwise.
     */
    boolean isLocationPermitted(Context context);

    /**
     * Prompts the user to accept the terms and conditions of the organization.
     *
     * @param listener A listener to handle the result of accepting terms and conditions.
     */
    void acceptOrgTerms(IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener listener);

    /**
     * Fetch the organization terms and conditions.
     *
     * @param isNewOrg Indicates whether it's a new organization or not.
     * @param listener A listener to handle the result of fetching the terms and conditions.
     **/
    void fetchOrgTermsConditions(boolean isNewOrg, IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener listener);

    /**
     * Displays the organization link dialog.
     *
     * @param context The context to show the dialog.
     * @param orgName The name of the organization to link.
     */
    void showOrgLinkDialog(Context context, String orgName);

    /**
     * Launch the org selection activity.
     *
     * @param context The context to launch the org selection.
     */
    void launchOrgSelection(Context context);

    /**
     * Displays the alert dialog to show informational messages.
     *
     * @param context The context to show the dialog
     * @param message Alert Message which is to be displayed
     */
    void showAlertMessage(Context context, String message);

    /**
     * Displays a short message.
     *
     * @param context The context to show the message
     * @param message Message which is to be displayed
     */
    void showToastMessage(Context context, String message);

    /**
     * Method to check if the app lock is enabled.
     */
    boolean isAppLockEnabled(Context context);

    /**
     * Starts a task that downloads the file from the specified URL.
     *
     * @param downloadUrl           The URL from which the file is to be downloaded.
     * @param fileName              The name under which the downloaded file will be saved.
     * @return The task that downloads the file.
     */
    AsyncTask startDownloadTask(String downloadUrl, String fileName);

    /**
     * Downloads a file from the specified URL and saves it to the device's storage.
     *
     * @param activity              The activity context required for the operation.
     * @param activityResultContract The result launcher to handle activity results.
     * @param downloadUrl           The URL of the file to be downloaded.
     * @param fileName              The name of the file when saved on the device.
     * @param fileData              The data of the file to be downloaded.
     * @param isExternalFile        Indicates whether the file is external or internal.
     * @param onDownloadResult      The listener to handle the download result.
     */
    void downloadFileToDevice(FragmentActivity activity, ActivityResultLauncher activityResultContract,
                              String downloadUrl, String fileName, byte[] fileData, boolean isExternalFile,
                              IOnDownloadFileListener onDownloadResult);

    /**
     * Creates and returns an intent for opening the app preferences.
     *
     * @param context The context.
     * @return The intent for opening the app preferences, or null without access to them.
     */
    Intent getPreferencesIntent(Context context);

    /**
     * Requests permissions with a prominent disclosure.
     *
     * @param appCompatActivity         The context for which the permission request is being made.
     * @param manifestPermissions       The array of permissions to request.
     * @param onProminentDisclosureListener The listener to notify when the permission request is completed with a prominent disclosure.
     * @return True if the permission was granted, false otherwise.
     */
    boolean requestPermissionsWithDisclosure(Context appCompatActivity,
                                             String manifestPermissions[],
                                             IOnProminentDisclosuresCompleted onProminentDisclosureListener);
    // region Session and onboarding

    /**
     * @return The organizations of the phonebook.
     */
    List getOrgList();

    void refreshWebServers();

    void saveOrgPreference(String oldId, String newId);

    /**
     * @return Whether a passcode is set on the device, or null when that is not known.
     */
    Boolean isPasscodeSet(Context context);

    Intent getPasscodeSettingIntent(Context context);

    void applyLocaleForOrg(Context context, IAuthenticationComponentAPI.IPhonebookEntry org);

    boolean isOnboardingComplete();

    void showOnboarding(Context context);

    void dismissOnboarding();

    void acceptEula();

    void markLocationPromptShown();

    void markNotificationPromptShown();

    /**
     * @return The intent that opens the main screen of the application, opening the deep link, if any, once there.
     */
    Intent createDeepLinkIntent(Context context, IDeepLink deepLink);

    /**
     * Same as {@link #createDeepLinkIntent(Context, IDeepLink)}.
     */
    default Intent getMainActivityIntent(Context context, IDeepLink deepLink) {
        return createDeepLinkIntent(context, deepLink);
    }

    void refreshAlerts(FragmentActivity activity);

    // endregion
}

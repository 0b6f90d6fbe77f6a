package com.brivitra.patientengagement.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.models.PatientAccess;
import com.brivitra.patientengagement.authentication.models.LoadPhonebookEntriesResponse;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.util.List;
import java.util.function.Consumer;

import javax.crypto.Cipher;

/**
 * Public API for authentication that must be implemented in an application hosting the
 * authentication component
 */
public interface IAuthenticationComponentHostingApplication {
    /**
     * Provides an instance of this interface via MyChartRef component api
     *
     * @return a reference to this interface (retrieved through the {@link IMyChartRefComponentAPI})
     * or null if the implementation is not provided by the hosting application
     */
    static IAuthenticationComponentHostingApplication getInstance() {
        // The lookup goes through the MyChartRef component API, so only a host whose registered
        // implementation of that API also implements this interface is found.
        IMyChartRefComponentAPI mcrApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        // An instanceof test on a null reference is false, so a missing MyChartRef API falls
        // through to the null return as well.
        if (mcrApi instanceof IAuthenticationComponentHostingApplication) {
            return (IAuthenticationComponentHostingApplication) mcrApi;
        } else {
            // Callers must handle null here; it means the host registered no MyChartRef API or one
            // that does not implement this interface.
            return null;
        }
    }

    /**
     * Callback interface used to communicate whether application theme loading was successful.
     */
    interface IThemeListener {
        /**
         * Receives the theme that was loaded so the caller can apply it.
         */
        void onThemeLoaded(IPETheme loadedTheme);
        /**
         * Called instead of onThemeLoaded when no theme could be loaded; it carries no error
         * detail.
         */
        void onThemeFailed();
    }

    /**
     * Allows the hosting application to load custom branded strings.
     *
     * @param listener Called with the result of the load
     */
    void loadCustomStrings(Consumer<Boolean> listener);

    /**
     * Called when login is completed
     * @param activity The current activity
     * @return whether the completion was handled
     */
    boolean handleLoginCompleted(Context activity);

    /**
     * Called when a login has been completed
     * @param context The current activity
     * @param authenticateResponse The server's authentication response
     * @param phonebookEntry The org that was logged into
     * @param loginType The type of login that was performed
     */
    void onInitialLoginCompleted(Context context, AuthenticateResponse authenticateResponse, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, IAuthenticationComponentAPI.LoginRequest.AuthType loginType);

    /**
     * Allows the hosting application to take action during the branding loading process
     */
    void performLoadingBrandingTasks(Context context);

    /**
     * Allows the hosting application to perform asynchronous tasks during login
     */
    void performAsyncLoginTasks(Context context);

    /**
     * @return Whether the user has viewed the location onboarding flow
     */
    boolean hasUserViewedLocationOnboarding();

    /**
     * @return Whether the user has viewed the notifications onboarding flow
     */
    boolean hasUserViewedNotificationsOnboarding();

    /**
     * Gets the feature load status for a patient
     * @param patientID The ID of the patient context this is being loaded for
     * @return The load status
     */
    IAuthenticationComponentAPI.FeatureLoadStatus getFeatureLoadStatusForPatient(String patientID);

    /**
     * Marks all features as done loading
     */
    void setAllFeaturesAsDone();

    /**
     * Allows the hosting application to handle the patients loaded after login.
     */
    void onPatientsLoaded(List<PatientAccess> patientsList);

    /**
     * Allows the hosting application to take action on an updated list of patients.
     */
    void onPatientsUpdated(List<PatientAccess> patientList, Context context);

    /***
     * Determines whether the organization selection should be hidden.
     */
    boolean shouldHideOrgSelection(Context context);

    /***
     * Gets the intent for the organization selection screen.
     */
    Intent getOrgSelectionIntent(Context context);

    /**
     * Gets the intent for the expired password change screen.
     */
    Intent getPasswordChangeExpireActivity(Context context);

    /**
     * Loads the phonebook entries.
     */
    void loadPhonebookEntries(Context context, OnWebServiceCompleteListener<LoadPhonebookEntriesResponse> listener);

    /**
     * Loads the theme for a specific server
     */
    void loadThemeForServer(IAuthenticationComponentAPI.IPhonebookEntry serverEntry, boolean forceRefresh,
                            String locale, final IThemeListener themeListener);

    /**
     * Gets a custom phonebook entry
     */
    IAuthenticationComponentAPI.IPhonebookEntry getCustomServerPhonebookEntry(Context activity);

    /**
     * Determines whether the web session tool is on.
     */
    boolean isWebSessionToolOn();

    /**
     * Sends user to application store for app update
     */
    void launchPlayStoreForAppUpdate(Activity activity);

    /**
     * Determines of biometric login feature availability
     * @return true if biometric login is available and false otherwise
     */
    boolean isBiometricLoginFeatureAvailable();

    /**
     * Determines of user passcode feature availability
     * @return true if passcode is available and false otherwise
     */
    boolean isPasscodeLoginFeatureAvailable();

    /**
     * Determines if secondary login feature availability
     * @return true if secondary login is available and false otherwise
     */
    boolean isSecondaryLoginFeatureAvailable();

    /* Pends a deep link to be handled after sign up. */
    void pendPostSignupDeepLink(Context context, String activityKey);

    /* Determines whether the hosting application can launch the Forgot Password workflow for
    the given organization. */
    boolean canLaunchForgotPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry organization);

    /* Returns the branding launch scheme of the hosting application. */
    String getBrandingLaunchScheme(Context context);

    /***
     * Launches the forgot password workflow.
     */
    void launchForgotPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry organization, IPETheme theme);

    /* Determines whether the hosting application can launch the Forgot Username workflow for
    the given organization. */
    boolean canLaunchForgotUsernameWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry organization);

    /**
     * Launches the Forgot Username workflow for the organization, styled with the given theme; it
     * is paired with canLaunchForgotUsernameWorkflow, which reports whether the host can do this.
     */
    void launchForgotUsernameWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry organization, IPETheme theme);

    /* Determines whether the hosting application can launch the Reset Password workflow for
    the given organization. */
    boolean canLaunchResetPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry organization);

    /**
     * Launches the Reset Password workflow for the organization with the given theme; it is paired
     * with canLaunchResetPasswordWorkflow.
     */
    void launchResetPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry organization, IPETheme theme);

    /* Determines whether the hosting application can launch the Sign Up workflow for
    the given organization. */
    boolean canLaunchSignUpWorkflow(IAuthenticationComponentAPI.IPhonebookEntry organization);

    /**
     * Launches the Sign Up workflow for the organization with the given theme; it is paired with
     * canLaunchSignUpWorkflow, which takes no Context.
     */
    void launchSignUpWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry organization, IPETheme theme);

    /* Attempts a passcode login and returns the resulting status code. */
    int tryPasscodeLogin(Context context, String passcodeToken, String decryptedPasscodeToken);

    /**
     * Determines if EULA was accepted by the user
     */
    boolean isEULAAccepted(Context context);

    /* Returns the device login token for the given user. */
    String getDeviceLoginToken(String mrn);

    /* Returns the username for a given device login token. */
    String getDeviceTokenLoginUsername(String token);

    /* Returns whether or not a biometric token exists for this user.
     */
    boolean biometricTokenExists(String username);

    /* Returns the biometric login cipher; throws if it cannot be set up. */
    Cipher getBiometricLoginCipher() throws Exception;

    /* Returns the device biometric login token for the given user, using the biometric
    login cipher. */
    String getDeviceBiometricLoginToken(String mrn, Cipher biometricLoginCipher);

    /* Updates the biometric token and syncs it with the passcode token. */
    void updateBiometricTokenAndSyncWithPasscodeToken(String pin);
}

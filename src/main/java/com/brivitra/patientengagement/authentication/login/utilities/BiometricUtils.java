/*
 * Runs a strong-biometric sign-in prompt bound to a cipher from the hosting application and turns
 * its outcome into calls on an IOnBiometricLogin listener. The fragment and activity
 * showBiometricPrompt overloads build a BiometricPrompt whose callbacks run on the main executor.
 * Both then hand off to the shared overload, which migrates the organization's legacy key, builds
 * the prompt text and starts authentication with a CryptoObject. Each organization ID also keys a
 * failure count held by the component API from ComponentAPIProvider. Errors while starting
 * increment that count, and a successful scan resets it before the listener hears of the success.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyPermanentlyInvalidatedException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;

import java.util.Optional;
import java.util.concurrent.Executor;

public class BiometricUtils {

    /**
     * onFailure and onCancel default to doing nothing, so an implementer must handle only success,
     * changed biometrics, max attempts and permanent lockout.
     */
    public interface IOnBiometricLogin {

        void onSuccess(BiometricPrompt.AuthenticationResult result);

        void onBiometricsChanged();

        void onMaxAttempts();

        default void onFailure() {}

        default void onCancel() {}

        void onPermanentLockout();
    }

    private static BiometricPrompt createBiometricPrompt(final Context context, final Fragment fragment, final IOnBiometricLogin callback, final String orgId) {
        final Executor executor = getExecutor(context);
        final BiometricPrompt.AuthenticationCallback authenticationCallback = getAuthenticationCallback(callback, orgId);

        return new BiometricPrompt(fragment, executor, authenticationCallback);
    }

    /**
     * Returns without any listener call when the fragment has no context, for example when it is
     * not attached.
     */
    public static void showBiometricPrompt(@NonNull final Fragment fragment, @Nullable final String username, final IOnBiometricLogin callback, @NonNull final String orgId) {
        final Context context = fragment.getContext();
        if(context == null){
            return;
        }

        final BiometricPrompt biometricPrompt = createBiometricPrompt(context, fragment, callback, orgId);

        showBiometricPrompt(context, biometricPrompt, callback, username, orgId);
    }

    public static void showBiometricPrompt(@NonNull final FragmentActivity activity, @Nullable final String username, final IOnBiometricLogin callback, @NonNull final String orgId) {
        final BiometricPrompt biometricPrompt = createBiometricPrompt(activity, callback, orgId);

        showBiometricPrompt(activity, biometricPrompt, callback, username, orgId);
    }

    private static BiometricPrompt createBiometricPrompt(final FragmentActivity activity, final IOnBiometricLogin callback, final String orgId) {
        final Executor executor = getExecutor(activity);
        final BiometricPrompt.AuthenticationCallback authenticationCallback = getAuthenticationCallback(callback, orgId);

        return new BiometricPrompt(activity, executor, authenticationCallback);
    }

    /**
     * The legacy key is migrated before the cipher is fetched. If no hosting application or no
     * cipher is available, this returns without calling the listener.
     */
    public static void showBiometricPrompt(@NonNull final Context context, final BiometricPrompt biometricPrompt, final IOnBiometricLogin callback, @Nullable final String username, @NonNull final String orgId) {

        migrateLegacyBiometricKey(orgId);

        final BiometricPrompt.PromptInfo promptInfo = getPromptInfo(context, username);
        try {
            final BiometricPrompt.CryptoObject cryptoObject = getCryptoObject();

            if(cryptoObject == null || cryptoObject.getCipher() == null){
                return;
            }

            biometricPrompt.authenticate(promptInfo, cryptoObject);
        }  catch (final KeyPermanentlyInvalidatedException e) { //Biometrics were changed
            Optional.ofNullable(ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class))
                .ifPresent(api -> api.showOnboarding(context));
            callback.onBiometricsChanged();
        } catch (final Exception e) {
            if (shouldInvalidateBiometricTokenOnError(orgId)) {
                callback.onMaxAttempts();
            } else {
                callback.onFailure();
            }
        }
    }

    private BiometricUtils() { }

    public static void didSucceedBiometricLogin(final String orgId){
        final IMyChartRefComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (api == null) {
            return;
        }

        api.resetBiometricFailures(orgId);
    }

    @NonNull
    private static BiometricPrompt.AuthenticationCallback getAuthenticationCallback(final IOnBiometricLogin callback, final String orgId) {
        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(final int errorCode, final CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Cancels from the system, the user or the negative button go to onCancel.
                // Temporary lockout maps to onMaxAttempts and permanent lockout to
                // onPermanentLockout; every other error code goes to onFailure.
                switch (errorCode) {
                    case BiometricPrompt.ERROR_CANCELED:
                    case BiometricPrompt.ERROR_USER_CANCELED:
                    case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                        callback.onCancel();
                        break;
                    case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
                        callback.onPermanentLockout();
                        break;
                    case BiometricPrompt.ERROR_LOCKOUT:
                        callback.onMaxAttempts();
                        break;
                    default:
                        callback.onFailure();
                        break;
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationSucceeded(final BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // Resets the organization's failure count before the listener receives the result.
                didSucceedBiometricLogin(orgId);
                callback.onSuccess(result);
            }

        };
    }

    /**
     * Returns null when no hosting application is registered. Any exception from
     * getBiometricLoginCipher, including KeyPermanentlyInvalidatedException, propagates to
     * showBiometricPrompt.
     */
    private static BiometricPrompt.CryptoObject getCryptoObject() throws Exception {
        final IAuthenticationComponentHostingApplication app = IAuthenticationComponentHostingApplication.getInstance();
        if (app == null) {
            return null;
        }

        return new BiometricPrompt.CryptoObject(app.getBiometricLoginCipher());
    }

    private static Executor getExecutor(final Context context) {
        return ContextCompat.getMainExecutor(context);
    }

    /**
     * The username fills the title's format argument and may be null. Device credentials are
     * disallowed, so the cancel text serves as the required negative button, and only strong
     * biometrics are accepted.
     */
    private static BiometricPrompt.PromptInfo getPromptInfo(@NonNull final Context context, @Nullable final String username) {
        String title = context.getString(R.string.wp_login_biometric_popup_title, username);
        String subtitle = context.getString(R.string.wp_login_biometric_popup_subtitle);
        String cancelText = context.getString(R.string.wp_generic_cancel);
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setSubtitle(subtitle)
                .setNegativeButtonText(cancelText)
                .setDeviceCredentialAllowed(false)
                .setConfirmationRequired(false)
                .setAllowedAuthenticators(BIOMETRIC_STRONG)
                .build();
    }

    /**
     * Accepts strong biometrics. Only on Android 10, when the strong check reports unknown status,
     * does it fall back to asking whether weak biometrics are usable.
     */
    public static boolean isBiometricAvailable(@NonNull final Context context) {
        BiometricManager biometricManager = BiometricManager.from(context);

        int result = biometricManager.canAuthenticate(BIOMETRIC_STRONG);
        if (result == BiometricManager.BIOMETRIC_SUCCESS) {
            return true;
        }

        // try fallback
        if (result == BiometricManager.BIOMETRIC_STATUS_UNKNOWN && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            return biometricManager.canAuthenticate(BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS;
        }

        return false;
    }

    /**
     * Migrate legacy biometric key if needed
     */
    private static void migrateLegacyBiometricKey(final String orgId) {
        // Calls updateBiometricTokenAndSyncWithPasscodeToken only when biometricTokenExists is
        // false for the organization; an existing token is left untouched.
        final IAuthenticationComponentHostingApplication app = IAuthenticationComponentHostingApplication.getInstance();
        if (app == null) {
            return;
        }

        if (!app.biometricTokenExists(orgId)) {
            app.updateBiometricTokenAndSyncWithPasscodeToken(orgId);
        }
    }

    /**
     * Returns whatever incrementBiometricFailures reports, which showBiometricPrompt treats as the
     * max-attempts case. With no API registered it returns true, so the caller gets onMaxAttempts.
     */
    public static boolean shouldInvalidateBiometricTokenOnError(final String orgId) {
        final IMyChartRefComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (api == null) {
            return true;
        }

        return api.incrementBiometricFailures(orgId);
    }

}

/*
 * The device's biometric prompt: Robolectric's, which answers as a test tells it
 * (ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully() when the finger matches), except
 * that a success hands back the crypto object the app authenticated with, unlocked, as a device
 * does (Robolectric's hands back none). A test that logs in with biometrics names it in
 * @Config(shadows = DeviceBiometricPrompt.class).
 */
package epic.mychart.android.start;

import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(BiometricPrompt.class)
public class DeviceBiometricPrompt extends ShadowBiometricPrompt {

    @Implementation
    @Override
    protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor,
                                BiometricPrompt.AuthenticationCallback callback) {
        super.authenticate(crypto, cancel, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                // The result built here always reports the biometric type, while a device reports
                // device credential when the user unlocked with a PIN, pattern or password.
                callback.onAuthenticationSucceeded(result.getCryptoObject() != null ? result
                        : ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                                ClassParameter.from(BiometricPrompt.CryptoObject.class, crypto),
                                ClassParameter.from(int.class, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)));
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                callback.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                callback.onAuthenticationHelp(helpCode, helpString);
            }
        });
    }
}

package epic.mychart.android.library.utilities

import android.content.Context
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.general.AuthenticateResponse
import epic.mychart.android.library.prelogin.WebServer

/**
 * Utilities for secondary login. These are used to determine if any secondary login option is
 * enabled, and to clear stored secondary login state.
 */
object SecondaryLoginUtil {
    /**
     * Returns true if secondary login is enabled and passcode login is enabled for the current account.
     */
    @JvmStatic
    fun isPasscodeLoginEnabled(): Boolean {
        // Passcode login needs secondary login enabled; with the off-switch feature, the person
        // also needs the passcode account flag.
        return isSecondaryLoginEnabled() && (!hasSecondaryLoginOffSwitch() ||
                SessionState.isAccountForPerson("MyChartMobilePasscodeLogin", SessionState.getCurrentPerson()))
    }

    /**
     * Returns true if this server supports a secondary form of login.
     */
    @JvmStatic
    fun isSecondaryLoginSupported(): Boolean {
        return isSecondaryLoginEnabled()
    }

    /**
     * Returns true if secondary login is enabled for the current server and account.
     */
    @JvmStatic
    fun isSecondaryLoginEnabled(): Boolean {
        // A SAML session has secondary login only when passwordless reauth is available.
        if (SessionState.isLoggedInWithSaml() && !isPasswordlessLoginEnabled()) {
            return false
        }

        // For self-submitted apps, a session server that disables secondary login overrides the
        // account flags checked below.
        if (MyChartManager.isSelfSubmittedApp()) {
            SessionState.getServer()?.let {
                if (!it.isSecondaryLoginEnabled) {
                    return false
                }
            }
        }

        // With the off-switch feature, the per-person account flag decides. Without it, the server
        // setting decides, and true is the default when there is no session server.
        return if (hasSecondaryLoginOffSwitch()) {
            SessionState.isAccountForPerson("MyChartMobileSecondaryLogin", SessionState.getCurrentPerson())
        } else {
            SessionState.getServer()?.isSecondaryLoginEnabled ?: true
        }
    }

    /**
     * Returns true if the user can reauth with passwordless login.
     */
    @JvmStatic
    fun isPasswordlessLoginEnabled(): Boolean {
        return SessionState.hasFeatures2018(AuthenticateResponse.Available2018Features.ENABLE_SECONDARY_LOGIN_WITHOUT_PASSWORD)
    }

    /** Whether passcode login may be offered on this server (before login: its secondary login setting). */
    @JvmStatic
    fun isPasscodeLoginAvailable(): Boolean = isSecondaryLoginEnabled()

    /** Whether biometric login may be offered: secondary login is enabled and the device supports biometrics. */
    @JvmStatic
    fun isBiometricLoginAvailable(): Boolean = isSecondaryLoginEnabled() && ThisDevice.isBiometricSupported()

    /** Turns passcode login off for the org (after too many wrong codes): its passcode, token and attempts go. */
    @JvmStatic
    fun disablePasscodeLogin(context: Context, orgId: String) {
        clearOrgLoginPreferences(context, orgId)
    }

    /**
     * A SAML session with passwordless reauth has no password to ask for: its login is the
     * verification.
     */
    @JvmStatic
    fun isPasswordRecentlyVerified(): Boolean = SessionState.isLoggedInWithSaml() && isPasswordlessLoginEnabled()

    private fun hasSecondaryLoginOffSwitch(): Boolean =
        SessionState.hasFeatures2024(AuthenticateResponse.Available2024Features.SECONDARY_LOGIN_OFF_SWITCH)

    /**
     * Removes all secondary login data/state for all orgs.
     */
    @JvmStatic
    fun clearAllSecondaryLoginState(context: Context) {
        ThisDevice.clearCurrentOrgBiometricLogin(context)
    }

    /**
     * Removes all secondary login data/state for a specific org.
     */
    @JvmStatic
    fun clearOrgSecondaryLoginState(context: Context, orgId: String) {
        ThisDevice.clearBiometricLogin(context, orgId)
    }

    @JvmStatic
    fun clearLoginPreferences(context: Context) {
        ThisDevice.clearCurrentOrgPasscodeLogin(context)
    }

    @JvmStatic
    fun clearOrgLoginPreferences(context: Context, orgId: String) {
        ThisDevice.clearPasscodeLogin(context, orgId)
    }

    @JvmStatic
    fun clearAllLoginData(context: Context) {
        // Login preferences are cleared before secondary login state; the same order is used in
        // clearOrgLoginData.
        clearLoginPreferences(context)
        clearAllSecondaryLoginState(context)
    }

    @JvmStatic
    fun clearOrgLoginData(context: Context, orgId: String) {
        clearOrgLoginPreferences(context, orgId)
        clearOrgSecondaryLoginState(context, orgId)
    }
}

/*
 * Wraps login result codes from the authentication layer as public API values, one code per
 * constant. getLoginResult turns an incoming code back into a constant by scanning the declared
 * values. getErrorMessage hands the wrapped code to its own message builder, along with the
 * organization looked up from the saved server and an optional intent, so the message text comes
 * from the code rather than from the enum.
 */
package epic.mychart.android.library.api.enums;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;

import epic.mychart.android.library.prelogin.WebServer;

import java.util.Arrays;

/**
 * Represents the result of a login attempt.
 */
public enum WPAPILoginResult {
    /**
     * Declaration order matters to getLoginResult, because its scan stops at the first constant
     * whose code matches; UNKNOWN is also what it returns when nothing matches.
     */
    UNKNOWN(LoginResultCode.UNKNOWN),
    SUCCESS(LoginResultCode.SUCCESS),
    EXPIRED_TEST_LIBRARY(LoginResultCode.EXPIRED_TEST_LIBRARY),
    WEBSERVICE_ERROR(LoginResultCode.WEBSERVICE_ERROR),
    GENERIC_ERROR(LoginResultCode.GENERIC_ERROR),
    MAX_ATTEMPTS_EXCEEDED(LoginResultCode.MAX_ATTEMPTS_EXCEEDED),
    MAX_PASSWORD_RESET_TRIES_REACHED(LoginResultCode.MAX_PASSWORD_RESET_TRIES_REACHED),
    READ_ONLY_SERVER(LoginResultCode.READ_ONLY_SERVER),
    PASSWORD_EXPIRED(LoginResultCode.PASSWORD_EXPIRED),
    TERMS_AND_CONDITION_FAILED(LoginResultCode.TERMS_AND_CONDITION_FAILED),
    TWO_FACTOR_FAILED(LoginResultCode.TWO_FACTOR_FAILED),
    PASSWORD_EXPIRED_FAILED(LoginResultCode.PASSWORD_EXPIRED_FAILED),
    USERNAME_PASSWORD_FAILED(LoginResultCode.USERNAME_PASSWORD_FAILED),
    LOGIN_INACTIVE(LoginResultCode.LOGIN_INACTIVE),
    LOGIN_DELETED(LoginResultCode.LOGIN_DELETED),
    LOGIN_EXPIRED(LoginResultCode.LOGIN_EXPIRED),
    LOGIN_SERVER_ERROR(LoginResultCode.LOGIN_SERVER_ERROR),
    PROXY_ONLY(LoginResultCode.PROXY_ONLY),
    APP_VERSION_TOO_LOW(LoginResultCode.APP_VERSION_TOO_LOW),
    SECONDARY_LOGIN_INVALID_AUTH_TOKEN(LoginResultCode.SECONDARY_LOGIN_INVALID_AUTH_TOKEN),
    SECONDARY_LOGIN_PASSWORD_CHANGED(LoginResultCode.SECONDARY_LOGIN_PASSWORD_CHANGED),
    MAX_PASSWORD_EXCEEDED_CAN_RESET(LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_RESET),
    MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET(LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET),
    NETWORK_NOT_AVAILABLE(LoginResultCode.NETWORK_NOT_AVAILABLE),
    USER_CANCELED(LoginResultCode.USER_CANCELED),
    MUST_USE_PASSWORD(LoginResultCode.MUST_USE_PASSWORD),
    SECONDARY_LOGIN_INCORRECT_PASSCODE(LoginResultCode.SECONDARY_LOGIN_INCORRECT_PASSCODE),
    SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED(LoginResultCode.SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED),
    SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED(LoginResultCode.SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED),
    SECONDARY_LOGIN_DEVICE_BIOMETRIC_CHANGED(LoginResultCode.SECONDARY_LOGIN_DEVICE_BIOMETRIC_CHANGED),
    SECONDARY_LOGIN_DEVICE_BIOMETRIC_PERMANENT_LOCKOUT(LoginResultCode.SECONDARY_LOGIN_DEVICE_BIOMETRIC_PERMANENT_LOCKOUT),
    /**
     * This is the only constant whose name differs from its wrapped code's name, so the mapping
     * depends on the resultCode field and not on names.
     */
    SECONDARY_LOGIN_METHOD_DISABLED(LoginResultCode.SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION),
    TERMS_AND_CONDITION_LOAD_FAILED(LoginResultCode.TERMS_AND_CONDITION_LOAD_FAILED),
    TERMS_AND_CONDITION_DECLINED(LoginResultCode.TERMS_AND_CONDITION_DECLINED);

    private final LoginResultCode resultCode;

    WPAPILoginResult(LoginResultCode resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * The organization is reloaded from the stored server on every call, so the message reflects
     * whichever server is saved at that moment.
     */
    public String getErrorMessage(@NonNull android.content.Context context, @Nullable Intent intent) {
        return resultCode.getErrorMessage(context, getSelfSubmittedOrg(context), intent);
    }

    /**
     * Passes a null intent, so the message is built without any extra data an intent could carry.
     */
    @Deprecated(since = "10.6")
    public String getErrorMessage(@NonNull android.content.Context context) {
        return getErrorMessage(context, null);
    }

    /**
     * Compares codes with ==, and a code that matches no constant yields UNKNOWN rather than an
     * exception or null.
     */
    public static WPAPILoginResult getLoginResult(LoginResultCode resultCode) {
        return Arrays.stream(WPAPILoginResult.values()).filter(e -> e.resultCode == resultCode).findFirst()
                .orElse(WPAPILoginResult.UNKNOWN);
    }

    private static OrganizationLogin getSelfSubmittedOrg(Context context) {
        return OrganizationLogin.getSelfSubmittedInstance(WebServer.loadServer(context));
    }
}

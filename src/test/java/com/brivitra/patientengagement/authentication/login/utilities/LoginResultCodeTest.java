package com.brivitra.patientengagement.authentication.login.utilities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginResultCodeTest {

    private static LoginResultCode forServerStatus(int rawStatus) {
        return LoginResultCode.getCodeForStatus(LoginStatus.fromInt(rawStatus));
    }

    @Test
    public void serverStatusesMapToTheirResultCodes() {
        assertEquals(LoginResultCode.SUCCESS, forServerStatus(1));
        assertEquals(LoginResultCode.USERNAME_PASSWORD_FAILED, forServerStatus(2));
        assertEquals(LoginResultCode.PASSWORD_EXPIRED, forServerStatus(3));
        assertEquals(LoginResultCode.LOGIN_DELETED, forServerStatus(5));
        assertEquals(LoginResultCode.LOGIN_SERVER_ERROR, forServerStatus(8));
        assertEquals(LoginResultCode.MAX_ATTEMPTS_EXCEEDED, forServerStatus(16));
        assertEquals(LoginResultCode.APP_VERSION_TOO_LOW, forServerStatus(60));
        assertEquals(LoginResultCode.SECONDARY_LOGIN_PASSWORD_CHANGED, forServerStatus(4003));
        assertEquals(LoginResultCode.SECONDARY_LOGIN_INVALID_AUTH_TOKEN, forServerStatus(4005));
        assertEquals(LoginResultCode.SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION, forServerStatus(4006));
    }

    @Test
    public void unknownAndUnlistedStatusesFallBack() {
        // 17 is no status: it reads as a server error
        assertEquals(LoginResultCode.LOGIN_SERVER_ERROR, forServerStatus(17));
        assertEquals(LoginResultCode.GENERIC_ERROR, forServerStatus(18));
        assertEquals(LoginResultCode.GENERIC_ERROR, LoginResultCode.getCodeForStatus(null));
        assertEquals(LoginResultCode.SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION, LoginResultCode.fromInt(10007));
        assertEquals(LoginResultCode.UNKNOWN, LoginResultCode.fromInt(9));
    }

    @Test
    public void messagesNameTheOrganizationsLabelsAndRemainingAttempts() {
        Context context = RuntimeEnvironment.getApplication();
        OrganizationLogin org = OrganizationLogin.getSelfSubmittedInstance(null);
        org.setUsernameText("Member ID");

        assertEquals("Your Member ID or Password is not correct.",
                LoginResultCode.USERNAME_PASSWORD_FAILED.getErrorMessage(context, org, null));
        assertEquals("Login failed. Try again.", LoginResultCode.WEBSERVICE_ERROR.getErrorMessage(context, org, null));

        Intent twoLeft = new Intent().putExtra(LoginResultCode.RemainingPasscodeAttemptsKey, 2);
        assertEquals("Wrong passcode. 2 attempts left.",
                LoginResultCode.SECONDARY_LOGIN_INCORRECT_PASSCODE.getErrorMessage(context, org, twoLeft));
        assertEquals("Login failed. Try again.",
                LoginResultCode.SECONDARY_LOGIN_INCORRECT_PASSCODE.getErrorMessage(context, org, new Intent()));
    }
}

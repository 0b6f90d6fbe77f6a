/*
 * Checks how a login Status parsed from server JSON becomes a LoginResultCode, and how each code
 * builds its title and message. codeFor parses the JSON into AuthenticateResponse with the app's
 * Gson and hands its status to getCodeForStatus, the same path a real reply takes. Messages draw
 * on the OrganizationLogin built in setUp: a brand name from the proxy entry and a username label
 * set on it. Messages for secondary logins also depend on the last attempt type and on extras
 * carried in an Intent.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.utilities.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/** The error a failed login shows: the server's Status through LoginStatus and LoginResultCode to its message. */
@RunWith(RobolectricTestRunner.class)
public class LoginResultCodeTest {

    private Context context;
    private OrganizationLogin org;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        IAuthenticationComponentAPI.IPhonebookEntry entry = (IAuthenticationComponentAPI.IPhonebookEntry) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{IAuthenticationComponentAPI.IPhonebookEntry.class},
                (proxy, method, args) -> method.getName().equals("getMyChartBrandName") ? "HealthLink" : null);
        org = OrganizationLogin.getSelfSubmittedInstance(entry);
        // This label replaces the default, so the status 2 message must name Member ID.
        org.setUsernameText("Member ID");
    }

    private static LoginResultCode codeFor(String json) {
        // For example, {"Status":2} parses to a response whose status maps to
        // USERNAME_PASSWORD_FAILED.
        AuthenticateResponse response = GsonUtil.createGson().fromJson(json, AuthenticateResponse.class);
        return LoginResultCode.getCodeForStatus(response.getStatus());
    }

    @Test
    public void serverStatusesMapToTheirResultCodes() {
        assertEquals(LoginResultCode.SUCCESS, codeFor("{\"Status\":1}"));
        assertEquals(LoginResultCode.USERNAME_PASSWORD_FAILED, codeFor("{\"Status\":2}"));
        assertEquals(LoginResultCode.MAX_ATTEMPTS_EXCEEDED, codeFor("{\"Status\":16}"));
        assertEquals(LoginResultCode.PROXY_ONLY, codeFor("{\"Status\":15}"));
        // Remote and redirect statuses, and any code the app does not know, show the server error.
        assertEquals(LoginResultCode.LOGIN_SERVER_ERROR, codeFor("{\"Status\":40}"));
        assertEquals(LoginResultCode.LOGIN_SERVER_ERROR, codeFor("{\"Status\":99}"));
        // A known status without its own code is a generic error.
        assertEquals(LoginResultCode.GENERIC_ERROR, codeFor("{\"Status\":18}"));
        // The secondary-login statuses 4005 and 4006 each keep a code of their own.
        assertEquals(LoginResultCode.SECONDARY_LOGIN_INVALID_AUTH_TOKEN, codeFor("{\"Status\":4005}"));
        assertEquals(LoginResultCode.SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION, codeFor("{\"Status\":4006}"));
        // A missing status maps to GENERIC_ERROR, not to the server error used for unknown
        // numbers.
        assertEquals(LoginResultCode.GENERIC_ERROR, LoginResultCode.getCodeForStatus(null));
    }

    @Test
    public void messagesNameTheOrganizationsLabelsAndBrand() {
        // The status 2 message takes two arguments: the organization's username label and the
        // app's own password label.
        assertEquals(context.getString(R.string.wp_login_failed_username_password, "Member ID",
                        context.getString(R.string.wp_login_password)),
                codeFor("{\"Status\":2}").getErrorMessage(context, org, null));
        // Status 3 fills in the organization's brand name instead.
        assertEquals(context.getString(R.string.wp_login_failed_password_expired, "HealthLink"),
                codeFor("{\"Status\":3}").getErrorMessage(context, org, null));
        assertEquals(context.getString(R.string.wp_login_failed_general),
                LoginResultCode.WEBSERVICE_ERROR.getErrorMessage(context, org, null));
        assertEquals(context.getString(R.string.wp_login_no_network_title),
                LoginResultCode.NETWORK_NOT_AVAILABLE.getErrorTitle(context, org, null));
        // A user cancel has no message at all, so null reaches the caller.
        assertNull(LoginResultCode.USER_CANCELED.getErrorMessage(context, org, null));
    }

    @Test
    public void secondaryLoginMessagesDependOnTheAttemptAndTheTriesLeft() {
        // Status 4002 gives a code whose message follows org's last attempt type: the general
        // message before any attempt type is set, the passcode message once it is Passcode.
        LoginResultCode invalidToken = codeFor("{\"Status\":4002}");
        assertEquals(context.getString(R.string.wp_login_failed_general), invalidToken.getErrorMessage(context, org, null));
        org.setLastAttemptType(OrganizationLogin.LoginAttemptType.Passcode);
        assertEquals(context.getString(R.string.wp_login_failed_passcode_login_error), invalidToken.getErrorMessage(context, org, null));

        // The remaining tries travel in the Intent under RemainingPasscodeAttemptsKey. With 2, the
        // plural resource is chosen for quantity 2 and formatted with "2"; fromInt(10000) yields
        // the code that reads this extra.
        Intent extras = new Intent().putExtra(LoginResultCode.RemainingPasscodeAttemptsKey, 2);
        assertEquals(context.getResources().getQuantityString(R.plurals.wp_login_wrong_passcode_attempts, 2, "2"),
                LoginResultCode.fromInt(10000).getErrorMessage(context, org, extras));
        // Without that extra, SECONDARY_LOGIN_INCORRECT_PASSCODE falls back to the general failure
        // message.
        assertEquals(context.getString(R.string.wp_login_failed_general),
                LoginResultCode.SECONDARY_LOGIN_INCORRECT_PASSCODE.getErrorMessage(context, org, new Intent()));
        // An int with no code of its own, such as 9, becomes UNKNOWN.
        assertEquals(LoginResultCode.UNKNOWN, LoginResultCode.fromInt(9));
    }
}

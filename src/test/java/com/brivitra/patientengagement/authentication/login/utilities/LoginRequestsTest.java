/*
 * Checks the path and JSON body that LoginWebServiceAPI sends to the organization for each
 * AuthType, and how the reply's Status is read back. Each test sets the server's canned reply,
 * runs a login against a proxy phonebook entry whose URL is the server's /nwh/rest, and waits for
 * the success listener. It then reads server.path and server.body, which hold the most recent
 * request.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.models.RestrictedAccessUser;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.LoginRequest.AuthType;
import com.brivitra.patientengagement.infectioncontrol.webservice.RecordingServer;

import epic.mychart.android.library.LoggedInServerRule;
import epic.mychart.android.library.utilities.ThisDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

/** The login request that each kind of login sends to the organization (the app's MyChartApplication registers its components). */
@RunWith(RobolectricTestRunner.class)
public class LoginRequestsTest {

    /**
     * A fresh server per test, stopped in stop().
     */
    private RecordingServer server;
    private IAuthenticationComponentAPI.IPhonebookEntry org;

    @Before
    public void setUp() throws Exception {
        server = new RecordingServer();
        // The proxy answers only getUrl and getWebsiteName; every other method returns false if
        // its return type is primitive boolean and null otherwise, since a proxy cannot return
        // null from a method with a primitive return type.
        org = (IAuthenticationComponentAPI.IPhonebookEntry) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IAuthenticationComponentAPI.IPhonebookEntry.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getUrl": return server.url("/nwh/rest");
                        case "getWebsiteName": return "nwhmychart";
                        default: return method.getReturnType() == boolean.class ? (Object) false : null;
                    }
                });
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the login as LoginHelper does and waits for the listener it hands in. */
    private AuthenticateResponse login(String username, String credential, AuthType type) throws Exception {
        AtomicReference<AuthenticateResponse> result = new AtomicReference<>();
        // run() starts the request; the error listener discards failures, so only a successful
        // reply fills result.
        LoginWebServiceAPI.getApi().performLogin(new IAuthenticationComponentAPI.LoginRequest(org, username, credential, type, false),
                result::set, e -> { }).run();
        // Polls until the success listener has stored a response.
        LoggedInServerRule.idleUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void passwordLoginSendsTheCredentialsAndReadsTheStatus() throws Exception {
        // Status 2 is the reply that the last assertion maps to USERNAME_PASSWORD_FAILED.
        server.reply = "{\"Status\":2}";
        AuthenticateResponse response = login("jdoe", "secret", AuthType.PASSWORD);

        // A password login posts to the entry's URL with /authenticate appended.
        assertEquals("/nwh/rest/authenticate", server.path);
        assertEquals("jdoe", server.body.getString("Username"));
        assertEquals("secret", server.body.getString("Password"));
        assertEquals("nwhmychart", server.body.getString("WebsiteName"));
        // A password login carries no Token field.
        assertFalse(server.body.has("Token"));
        assertEquals(LoginResultCode.USERNAME_PASSWORD_FAILED, LoginResultCode.getCodeForStatus(response.getStatus()));
    }

    @Test
    public void aRestrictedAccessUserSendsThisDevicesId() throws Exception {
        server.reply = "{\"Status\":1}";
        AuthenticateResponse response = login("jdoe", "tok", AuthType.DEVICE_TOKEN);

        // The RestrictedAccessUser built from the response and the entry must carry this device's
        // id.
        assertEquals(ThisDevice.getDeviceId(), new RestrictedAccessUser(response, org).getDeviceID());
    }

    @Test
    public void tokenLoginsUseTheirOwnEndpointsAndTokenName() throws Exception {
        server.reply = "{\"Status\":1}";
        // Without a username the token login goes to rest_2021; with one (jdoe below) it goes to
        // rest_2016.
        login("", "tok1", AuthType.TOKEN);
        assertEquals("/nwh/rest_2021/token/authenticate", server.path);
        assertEquals("tok1", server.body.getString("Token"));

        login("jdoe", "tok2", AuthType.TOKEN);
        assertEquals("/nwh/rest_2016/token/authenticate", server.path);

        login("", "tok3", AuthType.OAUTH_TOKEN);
        assertEquals("/nwh/rest_2021/oauthtoken/authenticate", server.path);

        // A device token login goes to rest_2015 and sends its token as AuthenticationToken rather
        // than Token.
        login("jdoe", "device-guid", AuthType.DEVICE_TOKEN);
        assertEquals("/nwh/rest_2015/auth/device/authenticate", server.path);
        assertEquals("device-guid", server.body.getString("AuthenticationToken"));
    }

    @Test
    public void redirectToHomeLogsInOnceMoreAtTheHomeUrl() throws Exception {
        // The server repeats this reply for every request, so the follow-up login at HomeURL
        // receives status 40 again, and server.path records that second, home request.
        server.reply = "{\"Status\":40,\"HomeURL\":\"" + server.url("/home/rest/authenticate") + "\"}";
        AuthenticateResponse response = login("jdoe", "secret", AuthType.PASSWORD);

        assertEquals("/home/rest/authenticate", server.path);
        assertEquals("secret", server.body.getString("Password"));
        // The second redirect is not followed: it ends the login as a server error.
        assertEquals(LoginResultCode.LOGIN_SERVER_ERROR, LoginResultCode.getCodeForStatus(response.getStatus()));
    }
}

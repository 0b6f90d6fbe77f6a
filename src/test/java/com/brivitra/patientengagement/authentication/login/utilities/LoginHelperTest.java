package com.brivitra.patientengagement.authentication.login.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.locales.PELocale;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each login type goes to the organization's server through LoginHelper; a local server records
 * the requests and refuses the login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private OrganizationLogin org;

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (answers.containsKey(method.getName())) {
                return answers.get(method.getName());
            }
            Class<?> returnType = method.getReturnType();
            return returnType == boolean.class ? Boolean.FALSE : returnType == int.class ? 0 : null;
        });
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"Status\":2}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();

        ComponentAPIProvider provider = ComponentAPIProvider.getDefaultInstance();
        if (provider.getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class) == null) {
            provider.registerApi(ComponentAPIKey.Application, fake(IApplicationComponentAPI.class, Map.of(
                    "getContext", RuntimeEnvironment.getApplication(),
                    "getPreferredLocale", PELocale.Companion.getEnglishUsLocale(),
                    "getBrandSuffix", "brand",
                    "getEnvironmentName", "env")));
        }
        org = OrganizationLogin.getSelfSubmittedInstance(fake(IAuthenticationComponentAPI.IPhonebookEntry.class, Map.of(
                "getUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/MyChart",
                "getWebsiteName", "MyChart",
                "getOrgId", "ORG1")));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Waits for the request and for the refused login to finish, so the next one can start.
     */
    private String nextRequest(int count) throws InterruptedException {
        for (int i = 0; i < 500 && (requests.size() < count || LoginHelper.alreadyLoggingIn()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return requests.get(count - 1);
    }

    @Test
    public void eachLoginTypeUsesItsEndpointAndCredentialField() throws Exception {
        LoginHelper.performUsernamePasswordLogin(org, "ann", "secret", false);
        String password = nextRequest(1);
        assertTrue(password, password.startsWith("/MyChart/authenticate "));
        assertTrue(password, password.contains("\"Username\":\"ann\"") && password.contains("\"Password\":\"secret\""));

        LoginHelper.performTokenLogin(org, "ann", "tok", false);
        String token = nextRequest(2);
        assertTrue(token, token.startsWith("/MyChart_2016/token/authenticate ") && token.contains("\"Token\":\"tok\""));

        LoginHelper.performTokenLogin(org, "", "tok", false);
        assertTrue(nextRequest(3).startsWith("/MyChart_2021/token/authenticate "));

        LoginHelper.performOAuthTokenLogin(org, "code");
        String oauth = nextRequest(4);
        assertTrue(oauth, oauth.startsWith("/MyChart_2021/oauthtoken/authenticate ") && oauth.contains("\"Token\":\"code\""));

        LoginHelper.performDeviceTokenLogin(org, "ann", "device", true);
        String device = nextRequest(5);
        assertTrue(device, device.startsWith("/MyChart_2015/auth/device/authenticate ") && device.contains("\"AuthenticationToken\":\"device\""));
        assertEquals(OrganizationLogin.LoginAttemptType.Biometric, org.getLastAttemptType());
    }
}

/*
 * Feeds one login answer through Session.onInitialLoginCompleted and reads back what the app
 * relies on afterward: ticket, username, website name, web-service URL, feature flags and the kind
 * of login. The organization is parsed from phonebook XML and the answer is built by Gson, so both
 * arrive the way real responses do.
 */
package epic.mychart.android.library.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.google.gson.Gson;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.prelogin.WebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Session saving a login: what the rest of the app reads back after the login answer comes. */
@RunWith(RobolectricTestRunner.class)
public class SessionLoginTest {

    @Test
    public void initialLoginStoresTicketServerAndWebsiteName() {
        AppPreferences.init(RuntimeEnvironment.getApplication());
        // A different username is stored first, so the username check below passes only if the
        // login answer overwrites it.
        Session.put("keep_sPatientUsername", "someone-else");
        // The first Webserver item parsed from the phonebook XML supplies the organization's url
        // and website name.
        WebServer org = (WebServer) DictionaryCache.parseResult("<GetPhonebookResponse><Webserver><OrgID>ORG1</OrgID>"
                + "<name>Clinic</name><url>http://127.0.0.1:9/MyChart</url><WebsiteName>MYCHART</WebsiteName>"
                + "</Webserver></GetPhonebookResponse>", "Webserver", WebServer.class).getItems().get(0);
        // Available2018Features holds exactly one flag's value, so that flag reads as set
        // afterward.
        AuthenticateResponse answer = new Gson().fromJson("{\"Ticket\":\"t-1\",\"Method\":0,\"AuthUsername\":\"amy\","
                + "\"ShowTerms\":2,\"TicketTimeout\":600,\"DeviceTimeout\":300,\"Available2018Features\":"
                + epic.mychart.android.library.general.AuthenticateResponse.Available2018Features
                        .ENABLE_SECONDARY_LOGIN_WITHOUT_PASSWORD.getValue() + "}", AuthenticateResponse.class);

        Session.onInitialLoginCompleted(RuntimeEnvironment.getApplication(), answer, org,
                IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD);

        assertEquals("t-1", Session.getSessionTicket().getValue());
        assertEquals("amy", Session.getPatientUsername());
        assertEquals("MYCHART", Session.getWebsiteName());
        // The web-service URL is the organization's url with the service path appended.
        assertEquals("http://127.0.0.1:9/MyChart/WCF/Epic.MyChartMobile/MyChartMobile.svc/rest", MyChartManager.getUrlForWebServices());
        assertTrue(Session.hasFeatures2018(epic.mychart.android.library.general.AuthenticateResponse
                .Available2018Features.ENABLE_SECONDARY_LOGIN_WITHOUT_PASSWORD));
        // A PASSWORD login does not count as a SAML login.
        assertFalse(Session.isLoggedInWithSaml());
        // Passwordless reauth alone is no verification; only a SAML (token) login counts as one.
        assertFalse(SecondaryLoginUtil.isPasswordRecentlyVerified());
    }
}

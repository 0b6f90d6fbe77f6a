/*
 * Checks that the bedside requests fragment asks the login token path on the local server, with
 * the requests mode and the encounter's contact serial number and unique contact identifier. The
 * screen must then load the redirect URL returned, including its query string. The web view's GET
 * is answered but not recorded, so path and body still describe the token request.
 */
package com.brivitra.patientengagement.requests;

import static org.junit.Assert.assertEquals;

import com.brivitra.patientengagement.ScreenHost;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IRequestsComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.infectioncontrol.webservice.RecordingServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bedside requests page: its component API asks the server for the encounter's page and the screen loads it. */
@RunWith(RobolectricTestRunner.class)
public class RequestsScreenTest {

    private final RecordingServer server;

    public RequestsScreenTest() throws Exception {
        server = new RecordingServer();
    }

    @After
    public void stop() {
        server.stop();
        ContextProvider.getInstance().clear();
    }

    @Test
    public void requestsPageIsAskedForTheEncounterAndLoaded() throws Exception {
        // The query string is part of the redirect, so the page check also shows it is not dropped
        // on loading.
        server.reply = "{\"RedirectURL\":\"" + server.url("/mychart/requests?token=1") + "\"}";
        IRequestsComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Requests, IRequestsComponentAPI.class);
        String page = ScreenHost.webPage(ScreenHost.open(
                api.getRequestsFragment(ScreenHost.encounter(server), RuntimeEnvironment.getApplication(), "Requests")));

        assertEquals(server.url("/mychart/requests?token=1"), page);
        // The recorded path survives the page load because GET requests are not recorded.
        assertEquals("/Bedside_2015/0/GetMyChartLoginToken", server.path);
        assertEquals("requests", server.body.getString("Mode"));
        // Both entries are compared as JSON text in order, the contact serial number first and
        // then the identifier, with lowercase names.
        assertEquals("{\"Name\":\"nowencountercsn\",\"Value\":\"CSN7\"}{\"Name\":\"nowencounteruci\",\"Value\":\"UCI7\"}",
                server.body.getJSONArray("Parameters").getString(0) + server.body.getJSONArray("Parameters").getString(1));
    }
}

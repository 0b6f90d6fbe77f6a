/*
 * Checks that the continuing care component asks the server for the encounter's continuing care
 * page and loads the URL it gets back. The RecordingServer replies with a RedirectURL pointing at
 * itself, and ScreenHost opens the fragment the API returns and reads the page its web view
 * loaded. The recorded request must carry Mode continuingcare and, as its first parameter, the
 * encounter's CSN.
 */
package com.brivitra.patientengagement.continuingcare;

import static org.junit.Assert.assertEquals;

import com.brivitra.patientengagement.ScreenHost;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IContinuingCareComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.infectioncontrol.webservice.RecordingServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The continuing care page of an encounter, asked for and loaded. */
@RunWith(RobolectricTestRunner.class)
public class ContinuingCareScreenTest {

    private final RecordingServer server;

    public ContinuingCareScreenTest() throws Exception {
        // JUnit creates a new instance for every test method, so each test gets a fresh server.
        server = new RecordingServer();
    }

    @After
    public void stop() {
        server.stop();
        // Clears the shared ContextProvider singleton so nothing set here reaches the next test.
        ContextProvider.getInstance().clear();
    }

    @Test
    public void continuingCarePageIsAskedForTheEncounterAndLoaded() throws Exception {
        // The reply points back at this server, so the loaded page can be compared with
        // server.url.
        server.reply = "{\"RedirectURL\":\"" + server.url("/mychart/continuingcare") + "\"}";
        EncounterContext encounter = ScreenHost.encounter(server);
        IContinuingCareComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.ContinuingCare, IContinuingCareComponentAPI.class);
        String page = ScreenHost.webPage(ScreenHost.open(api.getContinuingCareFragment(encounter, RuntimeEnvironment.getApplication(), "Continuing care")));

        assertEquals(server.url("/mychart/continuingcare"), page);
        assertEquals("continuingcare", server.body.getString("Mode"));
        // The first parameter is a JSON object string that names nowencountercsn and carries the
        // value CSN7.
        assertEquals("{\"Name\":\"nowencountercsn\",\"Value\":\"CSN7\"}", server.body.getJSONArray("Parameters").getString(0));
    }
}

/*
 * Checks that the encounter messaging fragment first asks the local server for a redirect, sending
 * the mode and a folder parameter, and that the screen then loads the URL returned. The redirect
 * points back at the same server. The page load is a GET, which is answered but not recorded, so
 * body still holds the redirect request when the assertions run.
 */
package com.brivitra.patientengagement.messaging;

import static org.junit.Assert.assertEquals;

import com.brivitra.patientengagement.ScreenHost;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.infectioncontrol.webservice.RecordingServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The inpatient conversations page: the message list of folder 8, asked for and loaded. */
@RunWith(RobolectricTestRunner.class)
public class MessagingScreenTest {

    private final RecordingServer server;

    public MessagingScreenTest() throws Exception {
        server = new RecordingServer();
    }

    @After
    public void stop() {
        server.stop();
        ContextProvider.getInstance().clear();
    }

    @Test
    public void encounterConversationsAreAskedForAndLoaded() throws Exception {
        // The redirect must be on this server so that the web view's load gets an answer; url()
        // adds the port the server chose.
        server.reply = "{\"RedirectURL\":\"" + server.url("/mychart/commcenter") + "\"}";
        EncounterContext encounter = ScreenHost.encounter(server);
        IMessagingComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
        String page = ScreenHost.webPage(ScreenHost.open(api.getEncounterMessagingWebFragment(encounter, RuntimeEnvironment.getApplication(), "Messages")));

        assertEquals(server.url("/mychart/commcenter"), page);
        // Mode is read from the merged body that readParameters built from the request.
        assertEquals("commcenter", server.body.getString("Mode"));
        // The first Parameters entry is compared as JSON text, so both the key order and the
        // folder value given as the string 8 must match.
        assertEquals("{\"Name\":\"folder\",\"Value\":\"8\"}", server.body.getJSONArray("Parameters").getString(0));
    }
}

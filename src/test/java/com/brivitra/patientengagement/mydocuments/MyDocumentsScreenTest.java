/*
 * Checks that the encounter documents fragment asks the local server for the admission document
 * center, sending the mode and the encounter's contact serial number, and then loads the URL
 * returned. The redirect points back at the same server. The web view's GET is answered but not
 * recorded, so body still holds the redirect request.
 */
package com.brivitra.patientengagement.mydocuments;

import static org.junit.Assert.assertEquals;

import com.brivitra.patientengagement.ScreenHost;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyDocumentsComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.infectioncontrol.webservice.RecordingServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The encounter documents page: its component API asks the server for the admission document center and the screen loads it. */
@RunWith(RobolectricTestRunner.class)
public class MyDocumentsScreenTest {

    private final RecordingServer server;

    public MyDocumentsScreenTest() throws Exception {
        server = new RecordingServer();
    }

    @After
    public void stop() {
        server.stop();
        ContextProvider.getInstance().clear();
    }

    @Test
    public void documentsOfTheAdmissionAreAskedForAndLoaded() throws Exception {
        // The redirect must be on this server so the page load gets an answer.
        server.reply = "{\"RedirectURL\":\"" + server.url("/mychart/documentcenteradmission") + "\"}";
        EncounterContext encounter = ScreenHost.encounter(server);
        IMyDocumentsComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class);
        // The trailing true is passed as the API takes it; the test checks only the request made
        // and the page loaded.
        String page = ScreenHost.webPage(ScreenHost.open(api.getDocumentsFragment(encounter, RuntimeEnvironment.getApplication(), "Documents", true)));

        assertEquals(server.url("/mychart/documentcenteradmission"), page);
        assertEquals("documentcenteradmission", server.body.getString("Mode"));
        // The parameter name here is mixed case, unlike the lowercase names in RequestsScreenTest,
        // and CSN7 must be the contact serial number the encounter carries.
        assertEquals("{\"Name\":\"NowEncounterCSN\",\"Value\":\"CSN7\"}", server.body.getJSONArray("Parameters").getString(0));
    }
}

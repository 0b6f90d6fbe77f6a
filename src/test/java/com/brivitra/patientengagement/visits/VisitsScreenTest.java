/*
 * Opens the visit-notes web screen for one encounter through the visits component API. It checks
 * that the request names the visitnotes mode and passes the encounter's csn as a parameter, and
 * that the redirect URL from the answer is the page that loads.
 */
package com.brivitra.patientengagement.visits;

import static org.junit.Assert.assertEquals;

import com.brivitra.patientengagement.ScreenHost;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IVisitsComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.infectioncontrol.webservice.RecordingServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The visit notes page of an encounter, asked for and loaded. */
@RunWith(RobolectricTestRunner.class)
public class VisitsScreenTest {

    private final RecordingServer server;

    public VisitsScreenTest() throws Exception {
        server = new RecordingServer();
    }

    @After
    public void stop() {
        server.stop();
        ContextProvider.getInstance().clear();
    }

    @Test
    public void visitNotesOfTheEncounterAreAskedForAndLoaded() throws Exception {
        server.reply = "{\"RedirectURL\":\"" + server.url("/mychart/visitnotes") + "\"}";
        // This encounter overload also takes quoted feature names and a number; here it is given
        // VISITSUMMARY and NOTESHARING with 0.
        EncounterContext encounter = ScreenHost.encounter(server, "\"VISITSUMMARY\",\"NOTESHARING\"", 0);
        IVisitsComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Visits, IVisitsComponentAPI.class);
        String page = ScreenHost.webPage(ScreenHost.open(api.getEncounterFragment(encounter, "Visit")));

        assertEquals(server.url("/mychart/visitnotes"), page);
        assertEquals("visitnotes", server.body.getString("Mode"));
        // The first parameter must name csn with the encounter's serial number, CSN7, and the
        // whole entry is compared as one JSON string.
        assertEquals("{\"Name\":\"csn\",\"Value\":\"CSN7\"}", server.body.getJSONArray("Parameters").getString(0));
    }
}

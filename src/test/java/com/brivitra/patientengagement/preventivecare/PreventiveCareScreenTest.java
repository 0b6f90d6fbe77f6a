/*
 * Checks that the preventive care fragment asks the local server for a redirect with the
 * preventive care mode, and that the screen then loads the URL the server returned. The redirect
 * points back at the same server. The page load is a GET and is not recorded, so body still holds
 * the redirect request.
 */
package com.brivitra.patientengagement.preventivecare;

import static org.junit.Assert.assertEquals;

import com.brivitra.patientengagement.ScreenHost;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IPreventiveCareComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.infectioncontrol.webservice.RecordingServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The preventive care page of the patient, asked for and loaded. */
@RunWith(RobolectricTestRunner.class)
public class PreventiveCareScreenTest {

    private final RecordingServer server;

    public PreventiveCareScreenTest() throws Exception {
        server = new RecordingServer();
    }

    @After
    public void stop() {
        server.stop();
        // Clears the shared provider so the encounter created in this test does not carry over.
        ContextProvider.getInstance().clear();
    }

    @Test
    public void preventiveCarePageIsAskedForAndLoaded() throws Exception {
        // Set before the fragment is asked for, so the redirect request is answered with this URL
        // on the same server.
        server.reply = "{\"RedirectURL\":\"" + server.url("/mychart/preventivecare") + "\"}";
        EncounterContext encounter = ScreenHost.encounter(server);
        IPreventiveCareComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.PreventiveCare, IPreventiveCareComponentAPI.class);
        // Unlike the other encounter pages, this API takes no title argument.
        String page = ScreenHost.webPage(ScreenHost.open(api.getPreventiveCareWebFragment(encounter, RuntimeEnvironment.getApplication())));

        assertEquals(server.url("/mychart/preventivecare"), page);
        // Only the mode is checked; no Parameters entry is asserted for this page.
        assertEquals("preventivecare", server.body.getString("Mode"));
    }
}

/*
 * Opens the upcoming-orders web screen through its component API against a RecordingServer. It
 * checks that the screen asks for a page in the upcomingorders mode and then loads the URL that
 * the answer redirects to.
 */
package com.brivitra.patientengagement.upcomingorders;

import static org.junit.Assert.assertEquals;

import com.brivitra.patientengagement.ScreenHost;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IUpcomingOrdersComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.infectioncontrol.webservice.RecordingServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The upcoming orders page of the patient, asked for and loaded. */
@RunWith(RobolectricTestRunner.class)
public class UpcomingOrdersScreenTest {

    private final RecordingServer server;

    public UpcomingOrdersScreenTest() throws Exception {
        server = new RecordingServer();
    }

    @After
    public void stop() {
        server.stop();
        ContextProvider.getInstance().clear();
    }

    @Test
    public void upcomingOrdersPageIsAskedForAndLoaded() throws Exception {
        // The server answers with a RedirectURL on itself, so the page the screen loads can be
        // compared with that exact URL.
        server.reply = "{\"RedirectURL\":\"" + server.url("/mychart/upcomingorders") + "\"}";
        EncounterContext encounter = ScreenHost.encounter(server);
        IUpcomingOrdersComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.UpcomingOrders, IUpcomingOrdersComponentAPI.class);
        // The screen is opened and the URL its web page ends up on is read back.
        String page = ScreenHost.webPage(ScreenHost.open(api.getUpcomingOrdersWebFragment(encounter, RuntimeEnvironment.getApplication(), null)));

        assertEquals(server.url("/mychart/upcomingorders"), page);
        // Only the last request body is kept. Its Mode field says which page was requested.
        assertEquals("upcomingorders", server.body.getString("Mode"));
    }
}

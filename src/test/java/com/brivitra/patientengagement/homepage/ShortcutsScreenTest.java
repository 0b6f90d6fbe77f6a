/*
 * Opens the home page web fragment against a RecordingServer whose reply names a redirect URL. It
 * then checks that the hosted page loads exactly that URL and that the request asked for the
 * change-shortcuts mode. The constructor gives each test its own server, and the After method
 * stops it and clears the ContextProvider singleton.
 */
package com.brivitra.patientengagement.homepage;

import static org.junit.Assert.assertEquals;

import com.brivitra.patientengagement.ScreenHost;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.infectioncontrol.webservice.RecordingServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home page shortcut personalization page, asked for and loaded. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsScreenTest {

    private final RecordingServer server;

    public ShortcutsScreenTest() throws Exception {
        server = new RecordingServer();
    }

    @After
    public void stop() {
        server.stop();
        ContextProvider.getInstance().clear();
    }

    @Test
    public void shortcutPersonalizationPageIsAskedForAndLoaded() throws Exception {
        // The redirect points back at the same local server, so the address the page loads can be
        // compared against a value the test knows in advance.
        server.reply = "{\"RedirectURL\":\"" + server.url("/mychart/changeshortcuts") + "\"}";
        EncounterContext encounter = ScreenHost.encounter(server);
        IHomePageComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        // The same encounter is passed as both of the first two arguments. ScreenHost.webPage
        // yields the address the opened screen loaded, which the first assertion compares with the
        // redirect.
        String page = ScreenHost.webPage(ScreenHost.open(api.getHomePageWebFragment(encounter, encounter, RuntimeEnvironment.getApplication())));

        assertEquals(server.url("/mychart/changeshortcuts"), page);
        // The request body's Mode field is what selects the change-shortcuts page in the server's
        // reply.
        assertEquals("changeshortcuts", server.body.getString("Mode"));
    }
}

/*
 * Opens the friends and family updates fragment for an encounter that ScreenHost builds against a
 * RecordingServer. The server's reply names a redirect URL on the same server. The test checks
 * that the web view loaded exactly that URL and that the request body asked for the
 * friendsandfamilyupdates mode. stop() shuts the server and clears ContextProvider so the
 * encounter does not reach other tests.
 */
package com.brivitra.patientengagement.friendsandfamilyupdates;

import static org.junit.Assert.assertEquals;

import com.brivitra.patientengagement.ScreenHost;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IFriendsAndFamilyUpdatesComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.infectioncontrol.webservice.RecordingServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The friends and family updates page of an encounter, asked for and loaded. */
@RunWith(RobolectricTestRunner.class)
public class FriendsAndFamilyUpdatesScreenTest {

    private final RecordingServer server;

    public FriendsAndFamilyUpdatesScreenTest() throws Exception {
        server = new RecordingServer();
    }

    @After
    public void stop() {
        server.stop();
        ContextProvider.getInstance().clear();
    }

    @Test
    public void updatesPageIsAskedForTheEncounterAndLoaded() throws Exception {
        // The redirect points back at the local server, so loading it needs no outside network and
        // the expected URL is known in advance.
        server.reply = "{\"RedirectURL\":\"" + server.url("/mychart/friendsandfamilyupdates") + "\"}";
        EncounterContext encounter = ScreenHost.encounter(server);
        IFriendsAndFamilyUpdatesComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.FriendsAndFamilyUpdates, IFriendsAndFamilyUpdatesComponentAPI.class);
        String page = ScreenHost.webPage(ScreenHost.open(api.getFriendsAndFamilyFragment(encounter, "Updates", MyChartWebViewFragment.ButtonStyle.CLOSE)));

        assertEquals(server.url("/mychart/friendsandfamilyupdates"), page);
        assertEquals("friendsandfamilyupdates", server.body.getString("Mode"));
    }
}

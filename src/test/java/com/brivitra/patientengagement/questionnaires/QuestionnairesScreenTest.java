/*
 * Checks that the encounter questionnaires fragment asks the local server for a redirect and that
 * the screen loads the URL returned. Only the loaded page is asserted. The redirect points back at
 * the same server, so the page load is answered.
 */
package com.brivitra.patientengagement.questionnaires;

import static org.junit.Assert.assertEquals;

import com.brivitra.patientengagement.ScreenHost;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IQuestionnairesComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.infectioncontrol.webservice.RecordingServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The encounter questionnaires page, asked for the encounter and loaded. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnairesScreenTest {

    private final RecordingServer server;

    public QuestionnairesScreenTest() throws Exception {
        server = new RecordingServer();
    }

    @After
    public void stop() {
        server.stop();
        // Clears the shared provider so the encounter created in this test does not carry over.
        ContextProvider.getInstance().clear();
    }

    @Test
    public void encounterQuestionnairesAreAskedForAndLoaded() throws Exception {
        // The URL path keeps its capital Q, and the loaded page must match it exactly.
        server.reply = "{\"RedirectURL\":\"" + server.url("/mychart/Questionnaires") + "\"}";
        EncounterContext encounter = ScreenHost.encounter(server);
        IQuestionnairesComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
        String page = ScreenHost.webPage(ScreenHost.open(api.getEncounterQuestionnaireFragment(encounter, RuntimeEnvironment.getApplication(), "Questionnaires")));

        // Nothing about the request body is checked here, only the URL the screen ended up
        // loading.
        assertEquals(server.url("/mychart/Questionnaires"), page);
    }
}

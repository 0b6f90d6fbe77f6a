/*
 * Checks that the problem list screen, obtained from the component API provider, calls the
 * encounter problem list path on a local RecordingServer and shows each problem from the reply.
 * Each test instance gets a fresh server. The server is stopped and the shared context provider
 * cleared after each test.
 */
package com.brivitra.patientengagement.problemlist;

import static org.junit.Assert.assertEquals;

import com.brivitra.patientengagement.ScreenHost;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IProblemListComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.infectioncontrol.webservice.RecordingServer;

import epic.mychart.android.library.components.ComponentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The encounter problem list screen, opened through its component API and fed by a local server. */
@RunWith(RobolectricTestRunner.class)
public class ProblemListScreenTest {

    private final RecordingServer server;

    public ProblemListScreenTest() throws Exception {
        server = new RecordingServer();
    }

    @After
    public void stop() {
        server.stop();
        // Clears the shared provider so the encounter created in this test does not carry over.
        ContextProvider.getInstance().clear();
    }

    @Test
    public void problemListScreenShowsTheEncounterProblems() throws Exception {
        // One problem is marked principal and one has no IsPrincipal key, so both forms must be
        // read.
        server.reply = "{\"ProblemList\":[{\"ID\":\"1\",\"Name\":\"Asthma\",\"IsPrincipal\":true},{\"ID\":\"2\",\"Name\":\"Flu\"}]}";
        IProblemListComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
        ComponentActivity activity = ScreenHost.open(api.getProblemListFragment(ScreenHost.encounter(server), "Problems"));

        String shown = ScreenHost.rows(activity, R.id.wp_problemlist_recyclerview, R.id.wp_problemlist_encounterspecific_problemtext);
        // The call must reach this server, so the encounter passed to the screen has to point
        // here.
        assertEquals("/Bedside_2018/0/ClinicalInfo/GetEncounterSpecificProblemList", server.path);
        // Rows are expected in reply order, principal first, each followed by a semicolon.
        assertEquals("Asthma;Flu;", shown);
    }
}

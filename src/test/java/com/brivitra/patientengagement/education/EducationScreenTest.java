/*
 * Opens an encounter's education screen through the component API against a local recording
 * server, then checks which request path the screen used and which titles it listed. A second test
 * checks that an encounter context still works as a hash set key after the shared context provider
 * is cleared. Each test gets its own server. The teardown stops the server and clears the provider
 * so that no session state reaches the next test.
 */
package com.brivitra.patientengagement.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.ScreenHost;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.infectioncontrol.webservice.RecordingServer;

import epic.mychart.android.library.components.ComponentActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The encounter's education titles, opened through the component API (no bedside web education here) and fed by a local server. */
@RunWith(RobolectricTestRunner.class)
public class EducationScreenTest {

    private final RecordingServer server;

    public EducationScreenTest() throws Exception {
        server = new RecordingServer();
    }

    @After
    public void stop() {
        server.stop();
        ContextProvider.getInstance().clear();
    }

    @Test
    public void educationTitlesOfTheEncounterAreListed() throws Exception {
        // Two child elements; their display names, in reply order, are what the list must show.
        server.reply = "{\"PatientEducationList\":{\"ChildEducationElements\":[{\"ElementId\":\"1\",\"DisplayName\":\"Living with asthma\"},"
                + "{\"ElementId\":\"2\",\"DisplayName\":\"Inhaler use\"}]}}";
        IEducationComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Education, IEducationComponentAPI.class);
        ComponentActivity activity = ScreenHost.open(api.getEncounterEducationFragment(ScreenHost.encounter(server), null, false));

        // Rows are read as the title label of each list item, each followed by a semicolon, as the
        // expected string shows.
        String shown = ScreenHost.rows(activity, R.id.wp_education_titles_recyclerview, R.id.title_label);
        assertEquals("/Bedside_2018/0/Education/GetEducationTitles", server.path);
        assertEquals("Living with asthma;Inhaler use;", shown);
    }

    @Test
    public void encounterKeyIsFoundAfterTheProviderIsCleared() {
        EncounterContext encounter = ScreenHost.encounter(server);
        Set<EncounterContext> keys = new HashSet<>();
        keys.add(encounter);
        // If clearing changed anything that the encounter's hashCode or equals depend on, the set
        // would search the wrong bucket and contains would fail.
        ContextProvider.getInstance().clear();
        assertTrue(keys.contains(encounter));
    }
}

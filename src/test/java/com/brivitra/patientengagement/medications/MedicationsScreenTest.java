/*
 * Checks that the medications screen, obtained from the component API provider, calls the
 * encounter medications path on a local RecordingServer and lists both kinds of medication from
 * the reply. Each test instance gets a fresh server. After each test the server is stopped and the
 * shared context provider is cleared, so tests don't see each other's state.
 */
package com.brivitra.patientengagement.medications;

import static org.junit.Assert.assertEquals;

import com.brivitra.patientengagement.ScreenHost;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMedicationsComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.infectioncontrol.webservice.RecordingServer;

import epic.mychart.android.library.components.ComponentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The encounter medications screen, opened through its component API and fed by a local server. */
@RunWith(RobolectricTestRunner.class)
public class MedicationsScreenTest {

    private final RecordingServer server;

    public MedicationsScreenTest() throws Exception {
        server = new RecordingServer();
    }

    @After
    public void stop() {
        server.stop();
        // ContextProvider is a shared instance, so clearing it keeps the encounter registered in
        // this test out of the next one.
        ContextProvider.getInstance().clear();
    }

    @Test
    public void medicationsScreenShowsTheEncounterMedications() throws Exception {
        // Set before the screen opens, because the handler reads reply when the screen's call
        // arrives; one PRN and one regular medication each.
        server.reply = "{\"PRNMedications\":[{\"ID\":\"1\",\"Name\":\"Acetaminophen\"}],\"Medications\":[{\"ID\":\"2\",\"Name\":\"Heparin\"}]}";
        IMedicationsComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
        ComponentActivity activity = ScreenHost.open(api.getMedicationsFragment(ScreenHost.encounter(server), "Medications"));

        String shown = ScreenHost.rows(activity, R.id.wp_recyclerview, R.id.wp_standard_cell_title);
        // The screen's call must reach this server, so the encounter it is given has to point
        // here.
        assertEquals("/Bedside_2018/0/ClinicalInfo/GetEncounterSpecificMedications", server.path);
        // The expected order has the regular medication first although the reply lists the PRN one
        // first; each row is followed by a semicolon.
        assertEquals("Heparin;Acetaminophen;", shown);
    }
}

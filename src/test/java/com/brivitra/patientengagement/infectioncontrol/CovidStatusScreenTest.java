/*
 * Opens the infection control detail screen through its component API, with a RecordingServer
 * answering the COVID status request. It then waits until the screen's text includes the
 * not-started vaccine string. The encounter receives the COVIDSTATUS and IMMUNIZATIONS security
 * points and the always-on COVID status feature bit. Each test gets a new server from the
 * constructor, and the After method stops it and clears the shared ContextProvider.
 */
package com.brivitra.patientengagement.infectioncontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.ScreenHost;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.infectioncontrol.webservice.RecordingServer;

import epic.mychart.android.library.LoggedInServerRule;
import epic.mychart.android.library.components.ComponentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The COVID status screen, opened through its component API and fed by a local server. */
@RunWith(RobolectricTestRunner.class)
public class CovidStatusScreenTest {

    private final RecordingServer server;

    public CovidStatusScreenTest() throws Exception {
        server = new RecordingServer();
    }

    @After
    public void stop() {
        server.stop();
        ContextProvider.getInstance().clear();
    }

    @Test
    public void statusScreenShowsTheVaccineStatus() throws Exception {
        // A VaccineStatus of "0" with every list empty is expected to appear on screen as the
        // not-started vaccine status.
        server.reply = "{\"VaccineStatus\":\"0\",\"AdministeredVaccines\":[],\"SupportingTestResults\":[],\"ResourceLinks\":[],\"PreviousScreeningSubmissions\":[],\"VaccineSyncEnabledOrganizations\":[]}";
        IInfectionControlComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);
        ComponentActivity activity = ScreenHost.open(api.getInfectionControlDetail(ScreenHost.encounter(server, "\"COVIDSTATUS\",\"IMMUNIZATIONS\"",
                SupportedFeature.COVID_STATUS_ALWAYS_ON.getFeatureBitValue()), null));
        String expected = activity.getString(R.string.wp_infection_control_covid_vaccine_status_not_started);
        // The one-element array lets the lambda keep the last text it read, since a lambda may
        // only capture effectively final locals. If the string never appears, the assertion
        // message then shows what was on screen.
        String[] shown = {""};
        // The screen fills in only after the request is answered, so the check is repeated through
        // idleUntil instead of being made once.
        LoggedInServerRule.idleUntil(() -> (shown[0] = ScreenHost.texts(activity.getWindow().getDecorView())).contains(expected));

        assertEquals("/Interconnect_2020/0/InfectionControl/GetCovidStatus", server.path);
        assertTrue(shown[0], shown[0].contains(expected));
    }
}

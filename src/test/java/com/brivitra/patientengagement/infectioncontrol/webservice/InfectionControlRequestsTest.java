/*
 * Checks the requests built by the infection control and visit web service locators. Each test
 * sets a reply on a RecordingServer, runs the service through RecordingServer.send, then compares
 * the recorded path, Authorization header and JSON body, along with the parsed response where
 * there is one. The Before method starts a fresh server and logs in a patient holding only
 * IMMUNIZATIONS, whose home URL is that server's /Interconnect. That is why every recorded path
 * begins with /Interconnect, while the After method stops the server.
 */
package com.brivitra.patientengagement.infectioncontrol.webservice;

import static org.junit.Assert.assertEquals;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.infectioncontrol.InfectionControlRulesTest;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidVaccineStatus;
import com.brivitra.patientengagement.infectioncontrol.models.PatientReconAction;
import com.brivitra.patientengagement.infectioncontrol.models.ReconcileCovidVaccinationResponse;
import com.brivitra.patientengagement.infectioncontrol.models.ReconciledVaccine;
import com.brivitra.patientengagement.visits.VisitWebServiceLocator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InfectionControlRequestsTest {

    private RecordingServer server;
    private PatientContext patient;

    @Before
    public void login() throws Exception {
        server = new RecordingServer();
        // The patient has no 2021 feature bits, and the home URL points at this test's own server.
        patient = InfectionControlRulesTest.login("\"IMMUNIZATIONS\"", 0, server.url("/Interconnect"));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void covidStatusRequestGoesToThePatientsEndpointAndParsesTheStatus() throws Exception {
        server.reply = "{\"VaccineStatus\":\"1\",\"VaccineDosesAdministered\":1}";
        // The three trailing arguments reach the body as Platform, LoadExternal and
        // ClientSupportsHtgSync, which are checked below.
        CovidStatus status = RecordingServer.send((IWebService<CovidStatus>) InfectionControlWebServiceLocator.getInstance()
                .getCovidStatus(patient, "Android", true, false));

        assertEquals("/Interconnect_2020/0/InfectionControl/GetCovidStatus", server.path);
        // The Authorization header is MyChart, a space, then the user's token, which the test
        // reads back through getToken(null).
        assertEquals("MyChart " + patient.getUser().getToken(null), server.authorization);
        assertEquals("Android", server.body.getString("Platform"));
        assertEquals(true, server.body.getBoolean("LoadExternal"));
        assertEquals(false, server.body.getBoolean("ClientSupportsHtgSync"));
        // VaccineStatus "1" in the reply parses to InProgress.
        assertEquals(CovidVaccineStatus.InProgress, status.getVaccineStatus());
    }

    @Test
    public void reconcileRequestSendsTheDoseAndTheDecision() throws Exception {
        server.reply = "{\"ReconStatus\":{\"Success\":true},\"NewCovidStatus\":{\"VaccineStatus\":\"2\"}}";
        ReconcileCovidVaccinationResponse response = RecordingServer.send((IWebService<ReconcileCovidVaccinationResponse>)
                InfectionControlWebServiceLocator.getInstance().reconcileCovidVaccination(patient, true, "ORG2",
                        new ReconciledVaccine("urn:dose:1", PatientReconAction.Remove), true, new ArrayList<>()));

        // Reconciliation uses the 2021 interface path, while the status request uses 2020.
        assertEquals("/Interconnect_2021/0/InfectionControl/ReconcileCovidVaccination", server.path);
        JSONObject vaccine = server.body.getJSONObject("ReconciledVaccine");
        assertEquals("urn:dose:1", vaccine.getString("URI"));
        // PatientReconAction.Remove is sent as an integer under Action, not by name, with the
        // dose's URI alongside it.
        assertEquals(47, vaccine.getInt("Action"));
        assertEquals("ORG2", server.body.getString("OrganizationID"));
        // Both parts of the reply are parsed: ReconStatus becomes the recon info, and
        // NewCovidStatus's VaccineStatus "2" becomes Completed.
        assertEquals(true, response.getCovidReconInfo().isSuccess());
        assertEquals(CovidVaccineStatus.Completed, response.getNewCovidStatus().getVaccineStatus());
    }

    @Test
    public void visitDocumentViewIsLoggedWithTheEncounterIdentifiers() throws Exception {
        // The reply is empty because only the request of the logging call is checked, not its
        // response.
        server.reply = "";
        // The three identifiers reach the body as DcsID, NowEncounterCSN and NowEncounterUCI, and
        // the request goes to the 2024 interface path.
        RecordingServer.send(VisitWebServiceLocator.getInstance().createLogViewService(patient, "app", "DCS9", "CSN1", "UCI1"));

        assertEquals("/Interconnect_2024/0/Appointments/LogViewAVS", server.path);
        assertEquals("DCS9", server.body.getString("DcsID"));
        assertEquals("CSN1", server.body.getString("NowEncounterCSN"));
        assertEquals("UCI1", server.body.getString("NowEncounterUCI"));
    }
}

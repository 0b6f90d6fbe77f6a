/*
 * Registers one bedside encounter in ContextProvider against a RecordingServer, then builds
 * encounter services and sends them through the recorder. It checks the request path and body, and
 * how the JSON answers map into models. Registration follows a fixed chain: organization, users,
 * patients, encounters, and finally the bedside context. Each step is keyed by the ones before it.
 */
package com.brivitra.patientengagement.workflowstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.infectioncontrol.InfectionControlRulesTest;
import com.brivitra.patientengagement.infectioncontrol.webservice.RecordingServer;
import com.brivitra.patientengagement.medications.EncounterSpecificMedicationsServiceProvider;
import com.brivitra.patientengagement.medications.models.service.GetEncounterSpecificMedicationsResponse;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.workflowstep.models.CurrentStep;
import com.brivitra.patientengagement.workflowstep.models.GetCurrentWorkflowStepResponse;
import com.brivitra.patientengagement.workflowstep.models.WorkflowStepWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Requests built for one hospital encounter, sent to a local recorder. */
@RunWith(RobolectricTestRunner.class)
public class EncounterRequestsTest {

    private RecordingServer server;
    private EncounterContext encounter;

    @Before
    public void registerEncounter() throws Exception {
        server = new RecordingServer();
        // Logging in is delegated to InfectionControlRulesTest, with the organization pointed at
        // this server's /Interconnect base.
        PatientContext patientContext = InfectionControlRulesTest.login("", 0, server.url("/Interconnect"));
        IPEOrganization organization = patientContext.getOrganization();
        IPEUser user = (IPEUser) patientContext.getUser();
        IPEPatient patient = patientContext.getPatient();
        // The encounter's URI is this server's /Bedside base, so encounter requests go under
        // /Bedside while the login used /Interconnect.
        IPEEncounter nowEncounter = GsonUtil.createGson().fromJson("{\"ContactSerialNumber\":\"CSN7\","
                + "\"UniqueContactIdentifier\":\"UCI7\",\"EncounterURI\":\"" + server.url("/Bedside") + "\"}", NowEncounter.class);
        ContextProvider provider = ContextProvider.getInstance();
        provider.setOrganization(organization);
        provider.setUsers(organization, Collections.singletonList(user));
        provider.setPatients(organization, user, Collections.singletonList(patient));
        provider.setEncounters(organization, user, patient, Collections.singletonList(nowEncounter));
        // The bedside context can only be built after the encounter is registered under the same
        // organization, user and patient.
        encounter = provider.createBedsideContext(organization, user, patient, nowEncounter);
    }

    @After
    public void stop() {
        server.stop();
        ContextProvider.getInstance().clear();
    }

    @Test
    public void currentWorkflowStepIsAskedForTheEncounterAndMapsStepAndWidgets() throws Exception {
        // StepCategoryValue "40" must map to WaitingForProvider. MEDICATIONS_WIDGET maps to
        // MedicationsWidget, while the unknown OTHER descriptor gives a null widget type instead
        // of an error.
        server.reply = "{\"CurrentWorkflowStepDetails\":{\"CurrentStep\":{\"TitleText\":\"Waiting\",\"StepCategoryValue\":\"40\"},"
                + "\"WorkflowStepWidgets\":[{\"WidgetDescriptor\":\"MEDICATIONS_WIDGET\"},{\"WidgetDescriptor\":\"OTHER\"}]}}";
        GetCurrentWorkflowStepResponse response = RecordingServer.send(
                WorkflowStepService.getInstance().getCurrentWorkflowStep(encounter, "CSN7", "UCI7"));

        // The path is the encounter's /Bedside base with a _2024 suffix, then /0/, then the
        // service route.
        assertEquals("/Bedside_2024/0/Encounters/GetCurrentWorkflowStep", server.path);
        assertEquals("CSN7", server.body.getString("NowEncounterCSN"));
        assertEquals("UCI7", server.body.getString("NowEncounterUCI"));
        assertEquals(CurrentStep.WorkflowStep.WaitingForProvider, response.getCurrentWorkflowStepDetails().getCurrentStep().getWorkflowStep());
        assertEquals(WorkflowStepWidget.WidgetType.MedicationsWidget,
                response.getCurrentWorkflowStepDetails().getWorkflowStepWidgets().get(0).getWidgetType());
        assertEquals(null, response.getCurrentWorkflowStepDetails().getWorkflowStepWidgets().get(1).getWidgetType());
    }

    @Test
    public void encounterMedicationsAreAskedFromTheEncounterServer() throws Exception {
        server.reply = "{\"PRNMedications\":[{\"Name\":\"Acetaminophen\"}]}";
        IWebService<GetEncounterSpecificMedicationsResponse> service = EncounterSpecificMedicationsServiceProvider.getInstance()
                .createService(encounter);
        GetEncounterSpecificMedicationsResponse response = RecordingServer.send(service);

        // This service uses the _2018 suffix on the same base, so the suffix depends on the
        // service.
        assertEquals("/Bedside_2018/0/ClinicalInfo/GetEncounterSpecificMedications", server.path);
        // A single PRN medication is enough for hasAnyMedications to return true.
        assertTrue(response.hasAnyMedications());
    }
}

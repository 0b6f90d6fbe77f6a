/*
 * Opens the current-step screen through the workflow-step component API against a RecordingServer.
 * It waits for the title view to be filled from the server's answer, then checks the request path
 * and the title and details text. After each test the server is stopped and the shared context
 * store is cleared.
 */
package com.brivitra.patientengagement.workflowstep;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.brivitra.patientengagement.ScreenHost;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IWorkflowStepComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.infectioncontrol.webservice.RecordingServer;

import epic.mychart.android.library.LoggedInServerRule;
import epic.mychart.android.library.components.ComponentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The emergency visit's current step, opened through its component API and fed by a local server. */
@RunWith(RobolectricTestRunner.class)
public class WorkflowStepScreenTest {

    private final RecordingServer server;

    public WorkflowStepScreenTest() throws Exception {
        server = new RecordingServer();
    }

    @After
    public void stop() {
        server.stop();
        ContextProvider.getInstance().clear();
    }

    @Test
    public void currentStepOfTheEncounterIsShown() throws Exception {
        // Category 40 with an empty widget list gives a screen with only the step title and
        // details text.
        server.reply = "{\"CurrentWorkflowStepDetails\":{\"CurrentStep\":{\"TitleText\":\"Waiting for a doctor\","
                + "\"DetailsText\":\"A doctor will see you soon.\",\"StepCategoryValue\":\"40\"},\"WorkflowStepWidgets\":[]}}";
        IWorkflowStepComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.WorkflowStep, IWorkflowStepComponentAPI.class);
        ComponentActivity activity = ScreenHost.open(api.getWorkflowStepFragment(ScreenHost.encounter(server)));
        // The view is looked up once. Waiting until its text is non-empty shows that the answer
        // has arrived and been applied.
        TextView title = activity.findViewById(R.id.current_step_title_text);
        LoggedInServerRule.idleUntil(() -> title.getText().length() > 0);

        // The encounter from ScreenHost.encounter has a /Bedside base, so the request path gets
        // the _2024 suffix and the Encounters route.
        assertEquals("/Bedside_2024/0/Encounters/GetCurrentWorkflowStep", server.path);
        assertEquals("Waiting for a doctor", title.getText().toString());
        assertEquals("A doctor will see you soon.", ((TextView) activity.findViewById(R.id.current_step_details_text)).getText().toString());
    }
}

/*
 * Drives the hospital stay screen against the server of LoggedInServerRule. The test logs in with
 * a features value, queues a current-context reply and registers the user and patient with the
 * shared ContextProvider. It then checks that the API gives no fragment until the patient has a
 * Now context id. Once the id is set, the opened screen must call the current-context path with
 * IncludeNonOriginalFeatures true and must show the feature from the reply under the inpatient
 * activity header. The patient context is created before the id is set, and the same context
 * object is passed both times.
 */
package com.brivitra.patientengagement.mychartnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.ScreenHost;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.LoggedInServerRule;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.Session;

import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hospital stay screen, opened the way the home page does it once the patient has a Now context, and fed by a local server. */
@RunWith(RobolectricTestRunner.class)
public class MyChartNowScreenTest {

    @Rule
    public final LoggedInServerRule server = new LoggedInServerRule();

    @After
    public void clear() {
        // Clears the shared provider, because this test registers users, patients and a patient
        // context in it.
        ContextProvider.getInstance().clear();
    }

    @Test
    public void hospitalStayScreenShowsTheEncounterAndItsActivities() throws Exception {
        // Encounter medications need the organization's 2018 feature bit 0x80000.
        server.logIn(",\"Available2018Features\":524288");
        // NowContextID 1 is the id that NowContextIDTest maps to Inpatient, which is why the
        // header below is checked with the inpatient noun.
        server.reply("{\"Encounter\":{\"NowContextID\":\"1\",\"ContactSerialNumber\":\"CSN7\",\"UniqueContactIdentifier\":\"UCI7\","
                + "\"Features\":[{\"Name\":\"My hospital medicines\",\"Type\":\"2\",\"Activity\":\"WB_MEDICATIONS\"}]}}");
        PatientAccess patient = Session.getCurrentPatientAccess();
        // Registered as the end of login does; then the home page marks the patient as in the hospital.
        ContextProvider provider = ContextProvider.getInstance();
        provider.setUsers(Session.getServer(), Collections.singletonList(Session.getAuthenticateResponse()));
        provider.setPatients(Session.getServer(), Session.getAuthenticateResponse(), Collections.singletonList(patient));
        PatientContext patientContext = provider.createPatientContext(Session.getServer(), Session.getAuthenticateResponse(), patient);
        IMyChartNowComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        // The patient has no Now context id yet, so the API must return null rather than a
        // fragment.
        assertNull(api.getMyChartNowFragment(patientContext));
        // Set on the same PatientAccess the context was made from; the test relies on the context
        // reading the patient's current id and not a copy taken when it was created.
        patient.setNowContextId("1");
        ComponentActivity activity = ScreenHost.open(api.getMyChartNowFragment(patientContext));
        // A one-element array lets the lambda keep the last text it read, so the failure messages
        // below can show it.
        String[] shown = {""};
        // Polls until the text of the whole window contains the feature name, storing each
        // snapshot as it goes.
        LoggedInServerRule.idleUntil(() -> (shown[0] = ScreenHost.texts(activity.getWindow().getDecorView())).contains("My hospital medicines"));

        assertEquals("/MyChart/WCF/Epic.MyChartMobile/MyChartMobile.svc/rest_2018/0/Now/GetCurrentContext", server.path());
        assertTrue(server.body(), server.body().contains("\"IncludeNonOriginalFeatures\":true"));
        assertTrue(shown[0], shown[0].contains("My hospital medicines"));
        // The expected header is built from the same string resources, so the check holds in any
        // translation.
        assertTrue(shown[0], shown[0].contains(activity.getString(R.string.wp_now_activity_header, activity.getString(R.string.wp_now_context_noun_inpatient))));
    }
}

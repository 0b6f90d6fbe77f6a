/*
 * Checks the care team component API end to end, along with its access rules. The screen test
 * builds an encounter through ScreenHost backed by a RecordingServer and gives its organization
 * the CLINICAL_INFO feature. It sets that organization on the shared ContextProvider, opens the
 * fragment the API returns and reads the provider names from its rows. The access test compares
 * checkCareTeamAccess and checkEncounterCareTeamAccess across encounters that differ only in the
 * string handed to ScreenHost.encounter. After each test the server stops and the ContextProvider
 * singleton is cleared, so no state reaches the next test.
 */
package com.brivitra.patientengagement.careteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brivitra.patientengagement.ScreenHost;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.infectioncontrol.webservice.RecordingServer;

import epic.mychart.android.library.components.ComponentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The patient's care team screen, opened through its component API the way the springboard opens it, and fed by a local server. */
@RunWith(RobolectricTestRunner.class)
public class CareTeamScreenTest {

    private final RecordingServer server;

    public CareTeamScreenTest() throws Exception {
        // JUnit creates a new instance for every test method, so each test gets a fresh server.
        server = new RecordingServer();
    }

    @After
    public void stop() {
        server.stop();
        // ContextProvider is a shared singleton; clearing it keeps the organization set in one
        // test out of the next.
        ContextProvider.getInstance().clear();
    }

    @Test
    public void careTeamScreenListsThePatientsProviders() throws Exception {
        server.reply = "{\"Providers\":[{\"ObjectID\":\"1\",\"Name\":\"Dr. Amy Lee\"},"
                + "{\"ObjectID\":\"2\",\"Name\":\"Dr. Bob Stone\"}]}";
        // The access test shows that an encounter built with this string and 0 passes the security
        // check of the patient's care team.
        EncounterContext encounter = ScreenHost.encounter(server, "\"PROVIDERWIDGETLIST\"", 0);
        // The patient's organization offers clinical info (a restricted-access organization offers no such feature).
        IPEOrganization withClinicalInfo = ScreenHost.offering(encounter.getOrganization(), SupportedFeature.CLINICAL_INFO);
        // Set before the fragment is created, together with a patient context made from the same
        // organization.
        ContextProvider.getInstance().setOrganization(withClinicalInfo);
        ICareTeamComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
        ComponentActivity activity = ScreenHost.open(api.getPatientCareTeamFragment(
                ContextProvider.getInstance().createPatientContext(withClinicalInfo, encounter.getUser(), encounter.getPatient()), null));

        // ScreenHost.rows ends each row's name with a semicolon, e.g. two rows give Dr. Amy
        // Lee;Dr. Bob Stone;
        String shown = ScreenHost.rows(activity, R.id.wp_careteam_providerlist_recyclerview, R.id.wp_careteam_providerlist_item_name);
        // The path shows the list came from the ClinicalInfo GetProviders endpoint.
        assertEquals("/Interconnect_2016/0/ClinicalInfo/GetProviders", server.path);
        assertEquals("Dr. Amy Lee;Dr. Bob Stone;", shown);
    }

    @Test
    public void eachCareTeamNeedsItsSecurityPointAndServerFeature() {
        ICareTeamComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
        // An encounter built with neither the security string nor any feature.
        EncounterContext plain = ScreenHost.encounter(server);
        // The patient's care team needs its security point first, then the clinical info feature.
        assertEquals(ComponentAccessResult.MISSING_SECURITY, api.checkCareTeamAccess(plain));
        // Without access the API returns no fragment at all.
        assertNull(api.getPatientCareTeamFragment(plain, null));
        // With the security string, the check passes security and then fails only on the missing
        // server feature.
        assertEquals(ComponentAccessResult.MISSING_SERVER_UPDATE, api.checkCareTeamAccess(ScreenHost.encounter(server, "\"PROVIDERWIDGETLIST\"", 0)));
        // The bedside care team needs no security point, only the treatment team feature.
        assertEquals(ComponentAccessResult.MISSING_SERVER_UPDATE, api.checkEncounterCareTeamAccess(plain));
        // A denying security point closes the bedside care team before the feature is looked at.
        assertEquals(ComponentAccessResult.MISSING_SECURITY, api.checkEncounterCareTeamAccess(ScreenHost.encounter(server, "\"DENYBedsideCareTeam\"", 0)));
    }
}

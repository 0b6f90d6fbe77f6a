/*
 * Drives the happening-soon component end to end under Robolectric. A RecordingServer answers the
 * schedule request, ScreenHost builds the encounter and hosts the fragment, and the assertions
 * read back both the request the server recorded and the rows drawn on screen. JUnit creates a new
 * instance for each test method, so the constructor gives every test its own server. The After
 * method stops that server and clears the ContextProvider singleton, so an organization set by one
 * test cannot carry into the next. The access test checks the component API's gatekeeping without
 * opening any screen.
 */
package com.brivitra.patientengagement.happeningsoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brivitra.patientengagement.ScreenHost;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHappeningSoonComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.webservice.RecordingServer;

import epic.mychart.android.library.components.ComponentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The happening-soon timeline of a hospital stay, opened through its component API and fed by a local server. */
@RunWith(RobolectricTestRunner.class)
public class HappeningSoonScreenTest {

    /**
     * A test sets reply before the screen or API call and reads path and body afterwards to see
     * what the client sent.
     */
    private final RecordingServer server;

    public HappeningSoonScreenTest() throws Exception {
        server = new RecordingServer();
    }

    @After
    public void stop() {
        server.stop();
        // Clearing is needed because the timeline test stores an organization in the shared
        // ContextProvider, and it would otherwise still be there for later tests.
        ContextProvider.getInstance().clear();
    }

    /**
     * Builds one schedule event as JSON, using id as both EventId and DisplayName. It starts
     * `days` days from now at `hour`:00 local time, with seconds and milliseconds left at their
     * current values; event("Vital signs", "3", 1, 8) starts tomorrow at 08:00.
     */
    private static String event(String id, String type, int days, int hour) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_YEAR, days);
        start.set(Calendar.HOUR_OF_DAY, hour);
        start.set(Calendar.MINUTE, 0);
        return "{\"EventId\":\"" + id + "\",\"DisplayName\":\"" + id + "\",\"Type\":\"" + type + "\",\"Precision\":\"1\","
                + "\"StartISOTime\":\"" + DateUtil.formatISODate(start.getTime()) + "\"}";
    }

    @Test
    public void timelineShowsTheScheduledEventsOfTheStay() throws Exception {
        // The events are listed out of time order (10:00, 12:00, 08:00, all tomorrow), so the
        // expected row order proves the timeline sorts by start time rather than keeping input
        // order.
        server.reply = "{\"Schedule\":{\"Events\":[" + event("Physical therapy", "5", 1, 10) + "," + event("Pain pills", "2", 1, 12) + ","
                + event("Vital signs", "3", 1, 8) + "]}}";
        EncounterContext encounter = ScreenHost.encounter(server);
        // The hospital stay's organization offers the schedule (a restricted-access organization offers no such feature).
        ContextProvider.getInstance().setOrganization(ScreenHost.offering(encounter.getOrganization(), SupportedFeature.HAPPENING_SOON));
        IHappeningSoonComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HappeningSoon, IHappeningSoonComponentAPI.class);
        ComponentActivity activity = ScreenHost.open(api.getHappeningSoonFragment(encounter));

        // Collects the name_label text of every timeline row; the expected value shows each name
        // followed by a semicolon.
        String shown = ScreenHost.rows(activity, R.id.timeline_recycler_view, R.id.name_label);
        assertEquals("/Bedside_2018/0/EncounterSchedule/GetInpatientSchedule", server.path);
        // The request body must carry the encounter's CSN, which the encounter built by ScreenHost
        // is expected to hold as CSN7.
        assertEquals("CSN7", server.body.getString("NowEncounterCSN"));
        // Rows follow start time: Vital signs at 08:00, Physical therapy at 10:00, then the 12:00
        // event. That last event is expected to appear as Medications rather than its own display
        // name, Pain pills.
        assertEquals("Vital signs;Physical therapy;Medications;", shown);
    }

    @Test
    public void theScheduleNeedsTheServerFeatureAndNoDenyingSecurityPoint() {
        IHappeningSoonComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HappeningSoon, IHappeningSoonComponentAPI.class);
        EncounterContext withoutFeature = ScreenHost.encounter(server);
        // With no HAPPENING_SOON feature on the organization, the access check reports
        // MISSING_SERVER_UPDATE and the API hands out no fragment at all.
        assertEquals(ComponentAccessResult.MISSING_SERVER_UPDATE, api.getHappeningSoonAccess(withoutFeature));
        assertNull(api.getHappeningSoonFragment(withoutFeature));
        // The denying security point is reported before the missing feature.
        assertEquals(ComponentAccessResult.MISSING_SECURITY, api.getHappeningSoonAccess(ScreenHost.encounter(server, "\"DENYBEDSIDESCHEDULE\"", 0)));
    }
}

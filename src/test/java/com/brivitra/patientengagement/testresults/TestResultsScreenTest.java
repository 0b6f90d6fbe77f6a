/*
 * Opens the encounter test results list through its component API against a local recording server
 * and reads the title of each row. The tests check the request path and the names listed. They
 * check that a reply with an empty nextLabMap ends paging, so nothing is listed twice. They also
 * check that a refresh broadcast sent while the list sits on the back stack without a view still
 * leaves one row once the user goes back. The teardown stops the server and clears the shared
 * context provider.
 */
package com.brivitra.patientengagement.testresults;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.ScreenHost;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.infectioncontrol.webservice.RecordingServer;

import epic.mychart.android.library.components.ComponentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The encounter test results list, opened through its component API and fed by a local server. */
@RunWith(RobolectricTestRunner.class)
public class TestResultsScreenTest {

    private final RecordingServer server;

    public TestResultsScreenTest() throws Exception {
        server = new RecordingServer();
    }

    @After
    public void stop() {
        server.stop();
        ContextProvider.getInstance().clear();
    }

    @Test
    public void encounterTestResultsAreListed() throws Exception {
        // nextLabMap has one entry, with an empty NextItemID and Done set to true; the list must
        // show the two names in reply order.
        server.reply = "{\"TestList\":[{\"ObjectID\":\"1\",\"Name\":\"Blood count\",\"OrderedBy\":\"Dr. Lee\"},"
                + "{\"ObjectID\":\"2\",\"Name\":\"Urinalysis\"}],\"nextLabMap\":[{\"NextItemID\":\"\",\"Done\":true}]}";
        ITestResultsComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
        ComponentActivity activity = ScreenHost.open(api.getEncounterTestResultsFragment(ScreenHost.encounter(server), "Results"));

        // The expected string shows each row's title followed by a semicolon.
        String shown = ScreenHost.rows(activity, R.id.wp_testreults_recyclerview, R.id.wp_testresultslistitem_title);
        assertEquals("/Bedside_2017/0/TestResults/List", server.path);
        assertEquals("Blood count;Urinalysis;", shown);
    }

    @Test
    public void aPageWithoutTrackersEndsTheList() throws Exception {
        // An empty nextLabMap is the case under test: the page carries no entry that points to a
        // next page.
        server.reply = "{\"TestList\":[{\"ObjectID\":\"1\",\"Name\":\"Blood count\"}],\"nextLabMap\":[]}";
        ITestResultsComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
        ComponentActivity activity = ScreenHost.open(api.getEncounterTestResultsFragment(ScreenHost.encounter(server), "Results"));

        ScreenHost.rows(activity, R.id.wp_testreults_recyclerview, R.id.wp_testresultslistitem_title);
        // No next page is asked for, so the one result is not fetched and listed again.
        Thread.sleep(500);
        // Only one row may remain after the wait; a second would mean that a further page had been
        // requested.
        assertEquals("Blood count;", ScreenHost.rows(activity, R.id.wp_testreults_recyclerview, R.id.wp_testresultslistitem_title));
    }

    @Test
    public void aRefreshWhileTheListHasNoViewIsIgnored() throws Exception {
        server.reply = "{\"TestList\":[{\"ObjectID\":\"1\",\"Name\":\"Blood count\"}],\"nextLabMap\":[]}";
        ITestResultsComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
        ActivityController<ComponentActivity> screen = Robolectric.buildActivity(ComponentActivity.class, ComponentActivity.createIntent(
                RuntimeEnvironment.getApplication(), api.getEncounterTestResultsFragment(ScreenHost.encounter(server), "Results"))).setup();
        ScreenHost.rows(screen.get(), R.id.wp_testreults_recyclerview, R.id.wp_testresultslistitem_title);
        // The drill-down push covers the list with a plain fragment; idling lets that transaction
        // run before the recreate.
        screen.get().pushFragment(new Fragment(), NavigationType.DRILLDOWN);
        shadowOf(Looper.getMainLooper()).idle();
        // Turned, the list comes back on the back stack without a view until the user goes back.
        screen.recreate();
        // Sent after the recreate, so the broadcast reaches a list fragment that has no view yet;
        // handling it must not fail or change what is listed later.
        BroadcastManager.sendBroadcastAction(screen.get(), "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA");
        shadowOf(Looper.getMainLooper()).idle();

        // Going back creates the list's view again, and the view must show the single result
        // exactly once.
        screen.get().getSupportFragmentManager().popBackStackImmediate();
        assertEquals("Blood count;", ScreenHost.rows(screen.get(), R.id.wp_testreults_recyclerview, R.id.wp_testresultslistitem_title));
    }
}

/*
 * Opens the to-do screens against a local recording server whose JSON reply is set per test, and
 * polls the window's text until the expected text appears. Most tests open the screens through the
 * component API; the reminder test opens one host fragment directly. The tests check five things:
 * a task due soon is listed and its instances are logged back, and a health reminder without a
 * status is listed. A questionnaire result handed to the list just before it is destroyed sends no
 * request, and recreating on the upcoming tasks screen returns to the list. Turning on the
 * medication switch saves that setting. The teardown stops the server and clears the shared
 * context provider.
 */
package com.brivitra.patientengagement.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.ScreenHost;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.infectioncontrol.webservice.RecordingServer;
import com.brivitra.patientengagement.todo.reminders.ManageReminderHostFragment;
import com.brivitra.patientengagement.todo.tasks.ToDoHostFragment;

import epic.mychart.android.library.LoggedInServerRule;
import epic.mychart.android.library.components.ComponentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

/** The native to-do list (the organization has no web to-do), opened through its component API and fed by a local server. */
@RunWith(RobolectricTestRunner.class)
public class ToDoScreenTest {

    private final RecordingServer server;

    public ToDoScreenTest() throws Exception {
        server = new RecordingServer();
    }

    @After
    public void stop() {
        server.stop();
        ContextProvider.getInstance().clear();
    }

    @Test
    public void todaysTaskIsListedAndLoggedAsShown() throws Exception {
        // The due time is computed from the clock, one hour (3,600,000 ms) ahead, so the task is
        // never in the past when the test runs.
        server.reply = "{\"Tasks\":[{\"TaskID\":\"T1\",\"Title\":\"Walk ten minutes\",\"TaskInstances\":[{\"TaskInstant\":\"1\","
                + "\"IsActionable\":true,\"TaskStatus\":{\"Value\":0},\"DueTime\":\"/Date(" + (System.currentTimeMillis() + 3600000) + ")/\"}]}]}";
        IToDoComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
        ComponentActivity activity = ScreenHost.open(api.getToDoFragment(ScreenHost.encounter(server), RuntimeEnvironment.getApplication(), false));
        String[] shown = {""};
        // Each poll stores the window's text in the one-slot array so the final assertion can
        // print it; polling ends only once the title is shown and the latest request is the log
        // call.
        LoggedInServerRule.idleUntil(() -> (shown[0] = ScreenHost.texts(activity.getWindow().getDecorView())).contains("Walk ten minutes")
                && server.path.endsWith("logtaskinstances"));

        assertTrue(shown[0], shown[0].contains("Walk ten minutes"));
        assertEquals("/Interconnect_2018/0/logtaskinstances", server.path);
        // The log request's JSON body must name the task from the reply in its first TaskInstances
        // entry.
        assertEquals("T1", server.body.getJSONArray("TaskInstances").getJSONObject(0).getString("TaskID"));
    }

    @Test
    public void aHealthReminderSentWithoutAStatusIsListed() throws Exception {
        // The advisory has a name and a due date but no status field.
        server.reply = "{\"HealthAdvisories\":[{\"Name\":\"Flu shot\",\"DueDate\":\"/Date(" + (System.currentTimeMillis() + 3600000) + ")/\"}]}";
        IToDoComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
        ComponentActivity activity = ScreenHost.open(api.getToDoFragment(ScreenHost.encounter(server), RuntimeEnvironment.getApplication(), false));
        String[] shown = {""};
        LoggedInServerRule.idleUntil(() -> (shown[0] = ScreenHost.texts(activity.getWindow().getDecorView())).contains("Flu shot"));
        assertTrue(shown[0], shown[0].contains("Flu shot"));
    }

    @Test
    public void aQuestionnaireSubmittedJustBeforeLeavingSendsNoRefreshForTheGoneList() throws Exception {
        IToDoComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
        ActivityController<ComponentActivity> screen = Robolectric.buildActivity(ComponentActivity.class, ComponentActivity.createIntent(
                RuntimeEnvironment.getApplication(), api.getToDoFragment(ScreenHost.encounter(server), RuntimeEnvironment.getApplication(), false))).setup();
        // Waits for the first to-do load, so the host fragment exists and its request is not
        // mistaken for a later one.
        LoggedInServerRule.idleUntil(() -> server.path != null && server.path.endsWith("gettodos"));
        Fragment host = screen.get().getSupportFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
        // Clearing the recorded path means that any request made from here on sets it again.
        server.path = null;

        // A successful result with request code 1003 and no data goes straight to the host
        // fragment, and the activity is then taken through pause, stop and destroy at once.
        host.onActivityResult(1003, Activity.RESULT_OK, null);
        screen.pause().stop().destroy();
        // Thirty rounds of 100 ms of main looper time plus 100 ms sleeps give delayed or
        // background work about three seconds to send a refresh.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // The path is still null, so no request of any kind reached the server after the result.
        assertNull(server.path);
    }

    @Test
    public void turningThePhoneOnUpcomingTasksGoesBackToTheToDoList() throws Exception {
        long now = System.currentTimeMillis();
        // Two instances of one task: one due a minute ahead and one due three days (3 x 86,400,000
        // ms) ahead.
        server.reply = "{\"Tasks\":[{\"TaskID\":\"T1\",\"Title\":\"Walk ten minutes\",\"TaskInstances\":["
                + "{\"TaskInstant\":\"1\",\"IsActionable\":true,\"TaskStatus\":{\"Value\":0},\"DueTime\":\"/Date(" + (now + 60000) + ")/\"},"
                + "{\"TaskInstant\":\"2\",\"IsActionable\":true,\"TaskStatus\":{\"Value\":0},\"DueTime\":\"/Date(" + (now + 3 * 86400000L) + ")/\"}]}]}";
        IToDoComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
        ActivityController<ComponentActivity> screen = Robolectric.buildActivity(ComponentActivity.class, ComponentActivity.createIntent(
                RuntimeEnvironment.getApplication(), api.getToDoFragment(ScreenHost.encounter(server), RuntimeEnvironment.getApplication(), false))).setup();
        LoggedInServerRule.idleUntil(() -> ScreenHost.texts(screen.get().getWindow().getDecorView()).contains("Upcoming tasks"));
        ArrayList<View> found = new ArrayList<>();
        screen.get().getWindow().getDecorView().findViewsWithText(found, "Upcoming tasks", View.FIND_VIEWS_WITH_TEXT);
        View link = found.get(0);
        // Climbs from the text view to the RecyclerView's direct child, the whole row, and clicks
        // the row instead of the label.
        while (!(link.getParent() instanceof RecyclerView)) {
            link = (View) link.getParent();
        }
        link.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the upcoming tasks screen added one back stack entry.
        assertEquals(1, screen.get().getSupportFragmentManager().getBackStackEntryCount());

        // Recreates the activity, as a configuration change does.
        screen.recreate();
        String[] shown = {""};
        LoggedInServerRule.idleUntil(() -> (shown[0] = ScreenHost.texts(screen.get().getWindow().getDecorView())).contains("Walk ten minutes"));

        assertTrue(shown[0], shown[0].contains("Walk ten minutes"));
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("ToDo.tasks.ToDoFutureTaskFragment"));
        assertEquals(0, screen.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void turningOnMedicationRemindersSavesThemOn() throws Exception {
        // Both reminder settings start off in the reply, so a true value in the save can only come
        // from the switch click.
        server.reply = "{\"ReceiveTaskReminders\":false,\"UseDailyDigest\":false}";
        ComponentActivity activity = ScreenHost.open(ManageReminderHostFragment.getInstance(
                ScreenHost.encounter(server, "\"ASSIGNEDTASKSPERSONALIZETIME\"", 0)));
        // Waits until the settings content is on screen, so the switch is clicked only once it is
        // visible.
        LoggedInServerRule.idleUntil(() -> activity.findViewById(R.id.wp_notification_settings_content).isShown());
        ((Switch) activity.findViewById(R.id.wp_notification_settings_medication)).performClick();
        LoggedInServerRule.idleUntil(() -> server.path.endsWith("putnotificationsettings"));

        // The saved JSON body wraps the settings in a Setting object, in which the medication flag
        // must now be true.
        assertTrue(server.body.getJSONObject("Setting").getBoolean("ReceiveMedicationTaskReminders"));
    }
}

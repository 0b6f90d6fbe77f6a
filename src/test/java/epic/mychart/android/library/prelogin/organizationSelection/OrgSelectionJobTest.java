/*
 * Runs the organization selection screen against a local organization server. The phonebook URL is
 * written as the custom server setting, the library is restarted to pick it up, and the activity
 * is built and pumped. The test then sets a search term in the shared model and finds the matching
 * Compose card through its semantics. It clicks that card and checks that the organization is
 * queued for adding and that the add button counts one. run pairs real sleeps with fake looper
 * time and manual Compose layout, since nothing else advances the UI here.
 */
package epic.mychart.android.library.prelogin.organizationSelection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.preference.PreferenceManager;

import epic.mychart.android.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.prelogin.phonebook.PhonebookCacheTest;
import epic.mychart.stub.OrgServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;

/** Picking an organization: the list loaded from the organization server, searched and ticked. */
@RunWith(RobolectricTestRunner.class)
public class OrgSelectionJobTest {
    /**
     * Local organization server started by the test and stopped after it.
     */
    private OrgServer server;
    /**
     * Decor view of the activity's window, the root for every search below.
     */
    private View window;

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the app a while; Robolectric draws nothing, so the Compose roots are laid out here. */
    private void run() throws InterruptedException {
        // Twenty rounds, each sleeping 25 ms of real time so background work such as the server
        // request can finish. Each then advances the main looper 50 ms and lays out Compose, about
        // 0.5 s real and 1 s looper time in all.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            layout(window);
        }
    }

    private static void layout(View view) {
        // measureAndLayoutForTest is called on every Compose root in the tree, at any depth.
        if (view instanceof RootForTest) ((RootForTest) view).measureAndLayoutForTest();
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) layout(((ViewGroup) view).getChildAt(i));
    }

    /** The node that shows the label as text or content description, in the Compose root of the window. */
    private SemanticsNode find(View view, String label) {
        // Only the first Compose root holding a match counts; other views are searched through
        // their children.
        if (view instanceof RootForTest) return find(((RootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), label);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            SemanticsNode node = find(((ViewGroup) view).getChildAt(i), label);
            if (node != null) return node;
        }
        return null;
    }

    /**
     * Matches on content description only, not on text, and only on nodes that also carry a click
     * action. Children are searched depth-first in the unmerged tree, so each node's own
     * description is seen.
     */
    private static SemanticsNode find(SemanticsNode node, String label) {
        // getOrElseNullable gives null when the node has no content description, instead of
        // throwing.
        List<String> descriptions = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getContentDescription(), () -> null);
        if (descriptions != null && descriptions.contains(label) && node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) return node;
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = find(child, label);
            if (found != null) return found;
        }
        return null;
    }

    private static TextView text(View view, String text) {
        // contentEquals compares the characters of whatever CharSequence the view holds, so styled
        // text still matches a plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aSearchedOrganizationIsTickedForAdding() throws Exception {
        // With the choreographer paused, frame callbacks run only as the looper's clock advances,
        // which run() does in steps.
        ShadowChoreographer.setPaused(true);
        server = OrgServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // Otherwise the library's static state would still belong to an earlier test's application
        // and settings.
        PhonebookCacheTest.restartLibrary();
        // commit writes synchronously, so the setting is in place before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.wp_key_preferences_custom_server), server.phonebookUrl()).commit();
        // The switch is set in the "_sys" preferences file and also through the manager below, so
        // both agree.
        context.getSharedPreferences("_sys", Context.MODE_PRIVATE).edit()
                .putBoolean(context.getString(R.string.wp_key_preferences_custom_server_switch), true).commit();
        MyChartManager.getMyChartManager().setCustomServerEnabled(context, true);
        window = Robolectric.buildActivity(OrgSelectionActivity.class, OrgSelectionActivity.createIntent(context))
                .setup().get().getWindow().getDecorView();
        run();

        // Set directly on the activity's static model instead of typed into a field.
        OrgSelectionActivity.getOrgModel().getSearchTerm().setValue("north");
        run();
        assertNull(find(window, "Lakeview Clinics"));
        SemanticsNode card = find(window, "Northwind Health");
        assertNotNull(card);

        // Invokes the node's click action directly, as a tap on the card would.
        card.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        run();
        assertEquals("NWH", OrgSelectionActivity.getOrgModel().getOrganizationsToAdd().get(0).getOrgId());
        // The button text is the add string formatted with "1"; a TextView with exactly that text
        // means the screen counted one organization.
        assertNotNull(text(window, context.getString(R.string.wp_org_selection_add_organizations_button, "1")));
    }
}

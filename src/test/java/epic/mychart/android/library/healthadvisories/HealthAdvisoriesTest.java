/*
 * Loads the health reminders through HealthAdvisoryLoader from a staged server reply, and checks
 * how each one's status is derived and how reminders sort. The loader reports through a callback,
 * which writes into atomic references. The await helper idles until one of those references is
 * set, and only then are the results read. The reply holds three reminders: one overdue with a due
 * date, one satisfied, and one due but with an update pending.
 */
package epic.mychart.android.library.healthadvisories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import epic.mychart.android.library.customobjects.ServerResponse;

import epic.mychart.android.library.LoggedInServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Health reminders: the list the server sends and their statuses. */
@RunWith(RobolectricTestRunner.class)
public class HealthAdvisoriesTest {
    @Rule
    public final LoggedInServerRule server = new LoggedInServerRule();

    @Test
    public void loadGivesEachReminderWithItsStatus() throws Exception {
        server.reply("<GetHealthAdvisoriesResponse><HealthAdvisories>"
                + "<HealthAdvisory><TopicId>T1</TopicId><Name>Flu shot</Name><DueDate>2026-01-15</DueDate>"
                + "<Status>100_OVERDUE</Status><PriorityKey>2</PriorityKey></HealthAdvisory>"
                + "<HealthAdvisory><TopicId>T2</TopicId><Name>Eye exam</Name><Status>700_SATISFIED</Status>"
                + "<PriorityKey>1</PriorityKey></HealthAdvisory>"
                + "<HealthAdvisory><TopicId>T3</TopicId><Name>Colonoscopy</Name><Status>200_DUE</Status>"
                + "<UpdateInformation><IsUpdatePending>true</IsUpdatePending><CanMarkAsComplete>true</CanMarkAsComplete>"
                + "</UpdateInformation></HealthAdvisory>"
                + "</HealthAdvisories></GetHealthAdvisoriesResponse>");
        // The raw List type matches the callback's onLoaded signature, which is why each element
        // is cast to HealthAdvisory below.
        AtomicReference<List> result = new AtomicReference<>();
        AtomicReference<Object> error = new AtomicReference<>();
        HealthAdvisoryLoader.load(new HealthAdvisoryLoader.LoadCallback() {
            @Override
            public void onLoaded(List advisories) {
                result.set(advisories);
            }

            @Override
            public void onLoadFailed(ServerResponse response) {
                // A failure with no response is stored as the string "null", so the error
                // reference is set either way and the wait still ends.
                error.set(response == null ? "null" : response);
            }
        });
        // Returns once either callback has fired. Whichever one it was, the assertions below then
        // tell success from failure.
        await(result, error);

        assertNull(error.get());
        assertTrue(server.path().endsWith("/healthAdvisories"));
        List advisories = result.get();
        // The reminders come back in the order of the XML, so indexes 0, 1 and 2 are T1, T2 and
        // T3.
        assertEquals(3, advisories.size());
        HealthAdvisory flu = (HealthAdvisory) advisories.get(0);
        HealthAdvisory eyes = (HealthAdvisory) advisories.get(1);
        HealthAdvisory colon = (HealthAdvisory) advisories.get(2);
        assertEquals("T1", flu.getTopicId());
        assertEquals("Flu shot", flu.getName());
        // The server's 100_OVERDUE maps to Overdue and 700_SATISFIED maps to Completed, and only
        // the overdue one needs attention.
        assertEquals(HealthAdvisory.Status.Overdue, flu.getStatus());
        assertTrue(flu.needsAttention());
        assertEquals(HealthAdvisory.Status.Completed, eyes.getStatus());
        assertFalse(eyes.needsAttention());
        // A pending update shows as pending, whatever the server's status, and needs nothing more.
        assertEquals(HealthAdvisory.Status.Pending, colon.getStatus());
        // T3 arrives as 200_DUE, but its IsUpdatePending flag overrides that status.
        assertFalse(colon.needsAttention());
        // Lower priority keys come first.
        HealthAdvisory[] sorted = {flu, eyes};
        Arrays.sort(sorted);
        // Eye exam has PriorityKey 1 and Flu shot has PriorityKey 2, so after sorting T2 is first
        // even though it came second.
        assertEquals("T2", sorted[0].getTopicId());
    }

    private static void await(AtomicReference<?> result, AtomicReference<?> error) throws InterruptedException {
        // Waits until at least one of the two references holds a value. The callback on the other
        // path never fires, so waiting for both would not end.
        LoggedInServerRule.idleUntil(() -> !(result.get() == null && error.get() == null));
    }
}

/*
 * Creates CustomFcmListenerService, hands it a RemoteMessage with a message data field, and reads
 * back what the notification manager shadow recorded. The notification's text and its tap intent
 * to NotificationActivity are checked. That intent is then used to start NotificationActivity with
 * no other activity open.
 */
package epic.mychart.android.library.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.prelogin.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A push message from the organization shows a notification; tapping it opens the app through NotificationActivity. */
@RunWith(RobolectricTestRunner.class)
public class CustomFcmListenerServiceTest {

    @Test
    public void aPushMessageShowsANotificationThatOpensTheApp() {
        // create runs only onCreate; onMessageReceived is then called directly, as Firebase would
        // call it.
        CustomFcmListenerService service = Robolectric.buildService(CustomFcmListenerService.class).create().get();
        // The text under the "message" data key becomes the notification text.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").setMessageId("m-1")
                .addData("message", "You have a new test result.").build());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("You have a new test result.", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // getSavedIntent reads the intent inside the PendingIntent, which Robolectric keeps.
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Tapped with the app closed, it starts the app at its launcher and closes itself.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        NotificationActivity tapped = Robolectric.buildActivity(NotificationActivity.class, opened).setup().get();
        Intent next;
        Intent last = null;
        // Starts are recorded on the application. The loop drains them and keeps the last, so
        // earlier intents NotificationActivity starts do not affect the check.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            last = next;
        }
        assertEquals(SplashActivity.class.getName(), last.getComponent().getClassName());
        // isFinishing is true once finish has been called, so the activity closed itself during
        // setup.
        assertTrue(tapped.isFinishing());
    }
}

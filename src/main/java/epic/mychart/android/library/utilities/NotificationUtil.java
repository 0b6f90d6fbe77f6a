/*
 * Builds and posts Android notifications for push messages, video visit waiting rooms, appointment
 * arrival, health links, application errors and community update results, each on a channel that
 * an ensure method creates the first time it is needed. Notifications go through
 * buildNotification, which nests the real target intent inside an intent for NotificationActivity
 * and sets the organization id as the notification group. Posting goes through
 * postNotificationWithGroup, which hands the notification to the system manager and then refreshes
 * that group's summary. A summary is shown only when its group has at least two active
 * notifications, under an id derived from the group key. refreshAllGroups and
 * cancelSingleGroupSummaries redo this across the manager's active notification list, the only
 * state these methods share.
 */
package epic.mychart.android.library.utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.brivitra.patientengagement.authentication.login.models.ValueDefaults;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;
import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.deeplink.model.DeepLinkTarget;
import epic.mychart.android.library.healthlinks.HealthLinksActivity;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.prelogin.WebServerPreferences;
import epic.mychart.android.library.prelogin.phonebook.PhonebookCache;
import epic.mychart.android.library.pushnotifications.CustomFcmListenerService;
import epic.mychart.android.library.pushnotifications.NotificationActivity;
import epic.mychart.android.library.telemedicine.TelehealthWaitingRoomActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to handle general notifications.
 */
public class NotificationUtil {
    /**
     * Holds the class's fully qualified name and prefixes the extra keys below, so each key reads
     * as that name followed by a marker such as #orgid.
     */
    private static final String PACKAGE_NAME = NotificationUtil.class.getName();
    /**
     * Key under which the real target intent is nested inside the intent that opens
     * NotificationActivity.
     */
    private static final String LAUNCH_INTENT_EXTRA = PACKAGE_NAME + "#launchintent";
    /**
     * Key carrying an organization or group id to NotificationActivity; set by error, community
     * update and group summary notifications.
     */
    private static final String ORGID_EXTRA = PACKAGE_NAME + "#orgid";
    private static final String GROUP_SUMMARY_EXTRA = PACKAGE_NAME + "#isGroupSummary";

    /**
     * Fallback group when no org id is known; it is not numeric, so getNotificationId maps its
     * summary to BASE_NOTIFICATION_ID.
     */
    private static final String DEFAULT_ORG_ID = "epic.mychart";

    /**
     * Offset for group summary ids: a numeric group key k gets k + 60000 + 1, for example "123"
     * gives 60124, and any non-numeric key gets 60000.
     */
    private static final int BASE_NOTIFICATION_ID = 60000;
    private static final int NOTIFICATION_ID_SUFFIX = 1;
    /**
     * Fixed ids: posting again with the same id and no tag replaces the earlier notification
     * instead of adding another. This one is used by showHealthLinksNotification.
     */
    private static final int WEB_SERVER_NOTIFICATION_ID = 50000;
    private static final int APPLICATION_ERROR_NOTIFICATION_ID = 50004;
    private static final int APPT_ARRIVAL_NOTIFICATION_ID = 50005;

    // Notification channel ids
    private static final String GENERAL_NOTIFICATION_CATEGORY = "wp_general_notification_channel";
    private static final String TODO_NOTIFICATION_CATEGORY = "wp_todo_notification_channel";
    private static final String HEALTH_DATA_NOTIFICATION_CATEGORY = "wp_health_data_notification_channel";
    private static final String VIDEO_VISIT_NOTIFICATION_CATEGORY = "wp_video_visit_notification_channel";
    private static final String APPT_ARRIVAL_NOTIFICATION_CATEGORY = "wp_appt_arrival_notification_channel";

    /**
     * Deep link extras, set only on community update notifications that report exactly one updated
     * item while a session server exists.
     */
    private static final String EXTRA_WPR_DEEP_LINK_ID = PACKAGE_NAME + "#wprid";
    private static final String EXTRA_DEEP_LINK_URL = PACKAGE_NAME + "#deeplinkurl";

    /** Private constructor to prevent instantiation */
    private NotificationUtil() { }

    /**
     * May return null; notifyManager, refreshAllGroups, cancelSingleGroupSummaries and the ensure
     * methods check for that before use.
     */
    public static NotificationManager getNotificationManager(Context context) {
        return context.getSystemService(NotificationManager.class);
    }

    /**
     * Central builder for every notification here. isGroupSummary takes effect only when orgId is
     * non-null, a null icon falls back to the branding icon, and isVibrateOrIsSilent set to true
     * makes the notification silent.
     */
    private static Notification buildNotification(Context context, String channelID, String orgId, Boolean isGroupSummary, int notificationID, Intent intent, Integer pendingFlags,
                                                  String title, String text, boolean showTime, boolean isVibrateOrIsSilent, Integer icon){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID);

        if (intent != null) {
            // FLAG_IMMUTABLE is always set; flags passed in, such as FLAG_CANCEL_CURRENT, are ORed
            // onto it, and a null pendingFlags leaves it alone.
            int pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE;

            if(pendingFlags != null) {
                pendingIntentFlags |= pendingFlags;
            }
            // Tapping opens NotificationActivity, which receives the caller's intent as a nested
            // extra rather than launching it directly.
            Intent activityIntent = new Intent(context, NotificationActivity.class);
            activityIntent.putExtra(LAUNCH_INTENT_EXTRA, intent);

            // The notification id is the request code, so notifications with different ids get
            // separate PendingIntents and keep their own extras; with FLAG_CANCEL_CURRENT a reused
            // id replaces the older PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, activityIntent, pendingIntentFlags);
            builder.setContentIntent(pendingIntent);
        }

        builder.setContentTitle(title);
        builder.setContentText(text);

        // The group key is what refreshGroupForNotification and the summary logic use to find the
        // notification's siblings.
        if(orgId != null) {
            builder.setGroup(orgId);
        }

        // A summary gets inbox style with the title as both big title and summary text; every
        // other notification gets big text style so long content can expand.
        if (orgId != null && Boolean.TRUE.equals(isGroupSummary)) {
            builder.setGroupSummary(true);
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(title);
            inboxStyle.setSummaryText(title);
            builder.setStyle(inboxStyle);
        } else {
            final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(text);
            builder.setStyle(bigTextStyle);
        }

        builder.setSilent(isVibrateOrIsSilent);
        builder.setShowWhen(showTime);
        builder.setSmallIcon(ValueDefaults.firstNonNull(icon, R.drawable.branding_notification_icon));

        // Only branded apps tint the notification, and only when the color resource resolves to a
        // non-null value.
        if (MyChartManager.isBrandedApp()) {
            final Integer notificationColor = ColorUtil.resolveColorResource(context, R.color.Branding_NotificationColor);
            if (notificationColor != null) {
                builder.setColor(notificationColor);
            }
        }
        return builder.build();
    }

    /**
     * A single, non-summary notification that shows its post time, is not silent and uses the
     * default icon.
     */
    public static Notification buildSimpleNotification(Context context, String channelID, String orgId, int notificationID, Intent intent, int pendingFlags,
                                                       String title, String text) {
        return buildNotification(context, channelID, orgId, false, notificationID, intent, pendingFlags, title, text, true, false, null);
    }

    /**
     * The intent comes from the push message, and the group is the org id read from the message
     * payload.
     */
    public static void showNotificationFromMessage(Context context, String category, int notificationID, int pendingFlags,
                                                   String titleText, String contentText, RemoteMessage message) {
        Intent messageIntent = NotificationIntentFactory.createNotificationIntent(context, message);
        showNotificationWithTag(context, notificationID, category, getOrgIdFromMessage(message), messageIntent, pendingFlags, titleText, contentText);
    }

    /**
     * Posts on the general channel, grouped under the session's org id or the default one.
     */
    public static void showNotificationWithIntent(Context context, int notificationID, Intent intent, int pendingFlags,
                                                  String titleText, String contentText) {
        showNotificationWithTag(context, notificationID, ensureGeneralChannel(context), getOrgIdOrDefault(), intent, pendingFlags, titleText, contentText);
    }

    /**
     * The category is used as the channel id. No tag is used, so a later post with the same
     * notificationID replaces this one.
     */
    public static void showNotificationWithTag(Context context, int notificationID, String category, String orgId, Intent intent, int pendingFlags,
                                               String titleText, String contentText) {
        Notification notification =  buildSimpleNotification(context, category, orgId, notificationID, intent, pendingFlags, titleText, contentText);
        postNotification(context, notificationID, notification);
    }

    /**
     * Uses a fixed resource id, so a repeated waiting room notice replaces the previous one. It is
     * silent and shows its time, and an empty org id falls back to DEFAULT_ORG_ID before
     * getBeforeDash.
     */
    public static void showVideoVisitNotification(Context context, Appointment appointment) {
        String orgId = appointment.getPrimaryOrganizationInfo().getOrganizationID();
        Intent intent = TelehealthWaitingRoomActivity.createIntent(context, appointment);
        Notification notification = buildNotification(context, ensureVideoVisitChannel(context),
                StringUtils.getBeforeDash(StringValidator.isEmpty(orgId) ? DEFAULT_ORG_ID : orgId),
                false, R.id.wp_VideoCallNotification, intent, PendingIntent.FLAG_CANCEL_CURRENT, MyChartManager.getApplicationName(context),
                context.getResources().getString(R.string.wp_videovisit_waitroom_backgroundmsg), true, true, null);
        postNotification(context, R.id.wp_VideoCallNotification, notification);
    }

    /**
     * Builds a notification regarding the upcoming arrival instructions.
     * @param context
     * @param isBluetooth True to use the bluetooth arrival text, false otherwise
     */
    public static Notification buildArrivalNotification(Context context, boolean isBluetooth, String orgId) {
        // Only builds the notification; the caller posts it. There is no intent, so tapping does
        // nothing; it shows no time, is silent and uses the location icon.
        String notificationText;
        if (isBluetooth) {
            notificationText = context.getString(R.string.wp_appointment_arrival_notification_content_text_bluetooth);
        } else {
            notificationText = context.getString(R.string.wp_appointment_arrival_notification_content_text);
        }
        return buildNotification(context, ensureArrivalChannel(context),
                StringUtils.getBeforeDash(StringValidator.isEmpty(orgId) ? DEFAULT_ORG_ID : orgId),
                false,
                APPT_ARRIVAL_NOTIFICATION_ID, null, 0, context.getString(R.string.wp_appointment_arrival_notification_content_title), notificationText, false, true, R.drawable.wp_icon_location);
    }

    /**
     * A random id plus a fresh UUID tag make each alert a new notification on the high-importance
     * health data channel, grouped by organization.
     */
    public static void showHealthLinksAlert(Context context, String title, String orgId) {
        int notificationID = generateRandomId();
        Notification notification = buildNotification(context, ensureHealthDataChannel(context),
                StringUtils.getBeforeDash(StringValidator.isEmpty(orgId) ? DEFAULT_ORG_ID : orgId),
                false, notificationID, new Intent(context, HealthLinksActivity.class), PendingIntent.FLAG_CANCEL_CURRENT, MyChartManager.getApplicationName(context), title, true, false, null);
        postNotificationWithGroup(context, generateUuid(), notificationID, notification);
    }

    /**
     * Uses the fixed WEB_SERVER_NOTIFICATION_ID with no tag, so a repeat replaces the earlier
     * notice.
     */
    public static void showHealthLinksNotification(Context context, String title, String orgId) {
        Notification notification = buildNotification(context, ensureGeneralChannel(context),
                StringUtils.getBeforeDash(StringValidator.isEmpty(orgId) ? DEFAULT_ORG_ID : orgId),
                false, WEB_SERVER_NOTIFICATION_ID, new Intent(context, HealthLinksActivity.class), PendingIntent.FLAG_CANCEL_CURRENT, MyChartManager.getApplicationName(context), title, true, false, null);
        postNotification(context, WEB_SERVER_NOTIFICATION_ID, notification);
    }

    /**
     * The intent marks an application error. The org id extra is added only when it is not blank.
     * A null orgId groups under getOrgIdOrDefault(); any other value, even an empty string, is
     * used as is, and an empty group gets no summary.
     */
    public static void showApplicationErrorNotification(Context context, String category, String title, String orgId) {
        Intent messageIntent = new Intent(context, NotificationActivity.class);
        messageIntent.putExtra("ApplicationError", true);
        if (!StringUtils.isBlank(orgId)) {
            messageIntent.putExtra(ORGID_EXTRA, orgId);
        }
        Notification notification = buildNotification(context, category,
                orgId == null ? getOrgIdOrDefault() : orgId,
                false, APPLICATION_ERROR_NOTIFICATION_ID, messageIntent, PendingIntent.FLAG_CANCEL_CURRENT, MyChartManager.getApplicationName(context), title, true, false, null);

        postNotification(context, APPLICATION_ERROR_NOTIFICATION_ID, notification);
    }

    /**
     * Shows a notification summarizing the result of a community update.
     * @param context           Context
     * @param wprId             Work Package Id
     * @param deepLinkUrl       Deep Link Uri
     */
    public static void showCommunityUpdateNotification(Context context, String resultText, String updatedItemsText, String failedUpdatedItemsText, String orgName, String wprId, String deepLinkUrl) {
        // Returns without posting when both item texts are blank.
        boolean hasUpdatedItems = !StringUtils.isBlank(updatedItemsText);
        boolean hasFailedUpdateItems = !StringUtils.isBlank(failedUpdatedItemsText);
        if (!hasUpdatedItems && !hasFailedUpdateItems) return;

        String contentText;
        Intent messageIntent = new Intent(context, NotificationActivity.class);

        // Three cases: only failures uses the error text, both uses the success-and-error text,
        // and only successes uses the success text. For example, updatedItemsText "Labs" with
        // blank failures takes the success branch.
        if (!hasUpdatedItems || hasFailedUpdateItems) {
            if (!hasUpdatedItems) {
                contentText = context.getString(R.string.wp_community_update_complete_with_error_notification_title, resultText, failedUpdatedItemsText, orgName, context.getString(R.string.wp_community_tap_view_view_message));
            } else {
                contentText = context.getString(R.string.wp_community_update_complete_with_success_and_error_notification_title, resultText, updatedItemsText, failedUpdatedItemsText, orgName, context.getString(R.string.wp_community_tap_view_view_message));
            }
        } else {
            contentText = context.getString(R.string.wp_community_update_complete_notification_title, resultText, updatedItemsText, orgName, context.getString(R.string.wp_community_tap_view_view_message));
            // Deep link extras are added only when there is a single updated item (no comma) and a
            // session server exists. "Labs" qualifies, but "Labs, Meds" posts without them.
            if (!updatedItemsText.contains(",") && SessionState.getServer() != null) {
                messageIntent.putExtra("H2GPPAsynNotifications", true);
                messageIntent.putExtra(EXTRA_WPR_DEEP_LINK_ID, wprId);
                messageIntent.putExtra(EXTRA_DEEP_LINK_URL, deepLinkUrl);
                messageIntent.putExtra(ORGID_EXTRA, SessionState.getServer().getOrgId());
            }
        }

        // A random id plus a UUID tag mean each result posts as a new notification and never
        // replaces an earlier one.
        int notificationID = generateRandomId();
        Notification notification = buildNotification(context, ensureGeneralChannel(context), getOrgIdOrDefault(), false, notificationID, messageIntent, PendingIntent.FLAG_CANCEL_CURRENT, MyChartManager.getApplicationName(context), contentText, true, false, null);

        postNotificationWithGroup(context, generateUuid(), notificationID, notification);
    }

    /**
     * Each ensure method returns "" when there is no manager and otherwise creates its channel
     * only if it does not exist yet, then returns its id. This one uses low importance, private
     * lockscreen visibility and no badge.
     */
    private static String ensureVideoVisitChannel(Context context) {
        NotificationManager notificationManager = getNotificationManager(context);
        if (notificationManager == null) return "";
        if(notificationManager.getNotificationChannel(VIDEO_VISIT_NOTIFICATION_CATEGORY) == null) {
            NotificationChannel channel = new NotificationChannel(VIDEO_VISIT_NOTIFICATION_CATEGORY,
                    context.getString(R.string.wp_videovisit_notification_category_name),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        return VIDEO_VISIT_NOTIFICATION_CATEGORY;
    }

    /**
     * Default importance, no lights, private on the lockscreen, with a badge.
     */
    public static String ensureTodoChannel(Context context) {
        NotificationManager notificationManager = getNotificationManager(context);
        if (notificationManager == null) return "";
        if(notificationManager.getNotificationChannel(TODO_NOTIFICATION_CATEGORY) == null) {
            NotificationChannel channel = new NotificationChannel(TODO_NOTIFICATION_CATEGORY,
                    context.getString(R.string.wp_todo_notification_category_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
        return TODO_NOTIFICATION_CATEGORY;
    }

    /**
     * High importance, no lights, private on the lockscreen, with a badge.
     */
    private static String ensureHealthDataChannel(Context context) {
        NotificationManager notificationManager = getNotificationManager(context);
        if (notificationManager == null) return "";
        if(notificationManager.getNotificationChannel(HEALTH_DATA_NOTIFICATION_CATEGORY) == null) {
            NotificationChannel channel = new NotificationChannel(HEALTH_DATA_NOTIFICATION_CATEGORY,
                    context.getString(R.string.wp_health_data_notification_category_name),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
        return HEALTH_DATA_NOTIFICATION_CATEGORY;
    }

    /**
     * Default importance, but a single zero vibration entry and a null sound keep it quiet, and
     * secret visibility hides it on the lockscreen.
     */
    public static String ensureArrivalChannel(Context context) {
        NotificationManager notificationManager = getNotificationManager(context);
        if (notificationManager == null) return "";
        if(notificationManager.getNotificationChannel(APPT_ARRIVAL_NOTIFICATION_CATEGORY) == null) {
            final NotificationChannel channel = new NotificationChannel(APPT_ARRIVAL_NOTIFICATION_CATEGORY,
                    context.getString(R.string.wp_appointment_arrival_notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(context.getString(R.string.wp_appointment_arrival_notification_channel_description));
            channel.setShowBadge(true);
            channel.setVibrationPattern(new long[]{ 0 });
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationManager.createNotificationChannel(channel);
        }
        return APPT_ARRIVAL_NOTIFICATION_CATEGORY;
    }

    /** The channel for general notices, made if needed. */
    public static String getNotificationChannelId(Context context) {
        return ensureGeneralChannel(context);
    }

    /**
     * Posts a plain notice with the app's name as title; tapping it opens nothing. Each call
     * posts a new notification.
     */
    public static void postNotification(Context context, String channelId, String text, String orgId) {
        // The current time in milliseconds masked to a non-negative int. Two calls in the same
        // millisecond share an id, but their UUID tags differ, so both are shown.
        int notificationId = (int) (System.currentTimeMillis() & 0x7fffffff);
        Notification notification = buildNotification(context, channelId,
                StringUtils.getBeforeDash(StringValidator.isEmpty(orgId) ? DEFAULT_ORG_ID : orgId),
                false, notificationId, null, null, MyChartManager.getApplicationName(context), text, true, false, null);
        postNotificationWithGroup(context, generateUuid(), notificationId, notification);
    }

    public static String ensureGeneralChannel(Context context) {
        NotificationManager notificationManager = getNotificationManager(context);
        if (notificationManager == null) return "";
        if(notificationManager.getNotificationChannel(GENERAL_NOTIFICATION_CATEGORY) == null) {
            NotificationChannel channel = new NotificationChannel(GENERAL_NOTIFICATION_CATEGORY,
                    context.getString(R.string.wp_general_notification_category_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
        return GENERAL_NOTIFICATION_CATEGORY;
    }

    /**
     * With a null tag the id alone identifies the notification, so reusing an id replaces the
     * earlier one.
     */
    private static void postNotification(Context context, int notificationId, Notification notification){
        postNotificationWithGroup(context, null, notificationId, notification);
    }

    /**
     * Posts first, then refreshes the group summary; the summary check reads the manager's active
     * notification list.
     */
    private static void postNotificationWithGroup(Context context, String tag, int notificationId, Notification notification){
        notifyManager(context, tag, notificationId, notification);
        refreshGroupForNotification(context, notification);
    }

    /**
     * With no manager the notification is dropped without an error.
     */
    private static void notifyManager(Context context, String tag, int notificationId, Notification notification){
        NotificationManager nm = getNotificationManager(context);
        if (nm != null) {
            nm.notify(tag, notificationId, notification);
        }
    }

    /**
     * Ungrouped notifications skip summary work. Summaries are posted through notifyManager
     * directly, so they never trigger this refresh themselves.
     */
    private static void refreshGroupForNotification(Context context, Notification notification) {
        if (notification.getGroup() == null) return;
        updateGroupSummary(context, notification.getGroup());
    }

    /**
     * Returns DEFAULT_ORG_ID unless the "payload" entry is JSON with a customerID. Bad JSON or a
     * missing customerID makes getString throw JSONException, which is printed, and the default is
     * kept.
     */
    private static String getOrgIdFromMessage(RemoteMessage message){
        String orgId = DEFAULT_ORG_ID;
        String payloadString = message.getData().get("payload");

        if(payloadString != null){
            try{
                JSONObject payload = new JSONObject(payloadString);
                orgId =  CustomFcmListenerService.getOrgId(payload.getString("customerID"));
            }
            catch(JSONException ex){
                System.err.println(ex.getMessage());
            }
        }
        return orgId;
    }

    /**
     * Returns a target only when the application component is absent or initialized and DEBUG_url
     * is present and non-null. simulateFailed is true only for the exact string "1" and defaults
     * to "0". A missing DEBUG_focusWPR throws, is logged, and the method returns null.
     */
    public static DeepLinkTarget parseDebugDeepLink(JSONObject payload) {
        IApplicationComponentAPI appcomponent = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if(appcomponent==null || appcomponent.isInitialized()) {
            try {
                if (!payload.isNull("DEBUG_url")) {
                    String deepLinkUrl = payload.getString("DEBUG_url");
                    String wprid = payload.getString("DEBUG_focusWPR");
                    String simulateFailedString = "0";
                    if (!payload.isNull("DEBUG_simulateFailedDetailsService")) {
                        simulateFailedString = payload.getString("DEBUG_simulateFailedDetailsService");
                    }
                    boolean simulateFailed = "1".equals(simulateFailedString);

                    return new DeepLinkTarget(deepLinkUrl, wprid, simulateFailed);
                }
            } catch (JSONException e) {
                Log.e("JSONException", e.toString());
            }
        }
        return null;
    }

    // refresh group summary for each group
    public static void refreshAllGroups(Context context) {
        // Collects each distinct group key among active notifications, including null for
        // ungrouped ones, and refreshes each group's summary once.
        NotificationManager nm = getNotificationManager(context);
        if(nm == null) return;

        Notification[] notifications = getActiveNotifications2(context);
        Set<String> groupKeys = new HashSet<>();
        for(Notification notification : notifications) {
            groupKeys.add(notification.getGroup());
        }
        groupKeys.forEach(key -> refreshGroup(context, key));
    }

    // cancel the group summary of each group with at most one notification
    public static void cancelSingleGroupSummaries(Context context) {
        // Counts per group include any summary itself, so a group with one child and its summary
        // counts 2 and is kept.
        Notification[] notifications = getActiveNotifications2(context);
        Map<String, Integer> g2count = new HashMap<>(); //group key -> count
        NotificationManager nm = getNotificationManager(context);
        if(nm == null) return;

        // group count
        for(Notification notification : notifications) {
            // Ungrouped notifications count under a null key, which HashMap accepts.
            g2count.merge(notification.getGroup(), 1, Integer::sum);
        }

        // cancel single notification
        g2count.forEach((key, value) -> cancelIfLastInGroup(nm, key, value));
    }

    /**
     * Cancels by id with no tag, which matches summaries because they are posted with a null tag.
     * A null or non-numeric key maps to 60000, since Integer.parseInt throws NumberFormatException
     * for both.
     */
    private static void cancelIfLastInGroup(NotificationManager nm, String groupkey, Integer count) {
        if(count <= 1) {
            final int notificationId = getNotificationId(groupkey);
            nm.cancel(notificationId);
        }
    }

    /**
     * Objects.equals lets a null group match ungrouped notifications.
     */
    private static boolean isInGroup(String group, Notification notification) {
        return Objects.equals(notification.getGroup(), group);
    }

    /**
     * The count includes the group's summary if one is active.
     */
    private static int countGroupNotifications(Context context, String group) {
        return getGroupNotifications(context, group).length;
    }

    private static Notification[] getGroupNotifications(Context context, String group) {
        return Arrays.stream(getActiveNotifications2(context))
                .filter(notification -> isInGroup(group, notification))
                .toArray(Notification[]::new);
    }

    /**
     * Maps each StatusBarNotification the manager reports as active to its Notification.
     */
    private static Notification[] getActiveNotifications2(Context context) {
        return Arrays.stream(getNotificationManager(context).getActiveNotifications())
                .map(StatusBarNotification::getNotification)
                .toArray(Notification[]::new);
    }

    private static boolean hasGroupSummary(Context context, String group) {
        return Arrays.stream(getGroupNotifications(context, group))
                .anyMatch(NotificationUtil::isGroupSummary);
    }

    /**
     * A summary is recognized by the FLAG_GROUP_SUMMARY bit, which setGroupSummary(true) sets.
     */
    private static boolean isGroupSummary(Notification notification) {
        return (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0;
    }

    /**
     * Skips empty groups and groups with fewer than two active notifications. An existing summary
     * whose title still matches the organization name is kept; otherwise a summary is posted again
     * under the same derived id and null tag, replacing the old one. For example, group "123" with
     * two children and no summary gets summary 60124.
     */
    private static void updateGroupSummary(Context context, String group) {
        if (StringValidator.isEmpty(group)) return;
        // don't show the group summary unless there are at least 2 in the group
        if(countGroupNotifications(context, group) < 2) return;

        Notification notification;
        if (hasGroupSummary(context, group)) {
            Optional<Notification> existing =
                    Arrays.stream(getGroupNotifications(context, group))
                            .filter(NotificationUtil::isGroupSummary)
                            .findFirst();

            // keep the existing summary while its title still matches the organization name
            if (existing.isPresent() && getOrganizationNameFor(group).equals(existing.get().extras.getString(Notification.EXTRA_TITLE))) return;
        }

        notification = buildGroupSummaryNotification(context,
                ensureGeneralChannel(context),
                group);

        notifyManager(context, null, getNotificationId(group), notification);
    }

    /**
     * The organization name, possibly "", serves as both title and text. No time is shown, and
     * tapping opens NotificationActivity with the group id and the summary flag.
     */
    private static Notification buildGroupSummaryNotification(Context context,
                                                              String category,
                                                              String group) {
        String title = getOrganizationNameFor(group);
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra(ORGID_EXTRA, group);
        intent.putExtra(GROUP_SUMMARY_EXTRA, true);

        return buildNotification(context,
                category,
                group,
                true,
                getNotificationId(group),
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT,
                title,
                title,
                false,
                false,
                null);
    }

    private static void refreshGroup(Context context, String group) {
        updateGroupSummary(context, group);
    }

    // maps a group key to the id of its summary notification
    private static int getNotificationId(String key) {
        // Examples: "123" gives 60124, and "epic.mychart" gives 60000. All non-numeric groups
        // share 60000, so their summaries replace one another.
        int id;
        try {
            id = Integer.parseInt(key);
        } catch(NumberFormatException e) {
            return BASE_NOTIFICATION_ID;
        }
        return id + BASE_NOTIFICATION_ID + NOTIFICATION_ID_SUFFIX;
    }

    /**
     * Any int, negative included; callers pair it with a UUID tag, so a repeated id does not
     * replace an earlier notification.
     */
    private static int generateRandomId() {
        return new Random().nextInt();
    }

    private static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Branded apps and sessions without a server get DEFAULT_ORG_ID unchanged; otherwise the
     * session server's org id is returned through getBeforeDash.
     */
    public static String getOrgIdOrDefault() {
        String orgId = DEFAULT_ORG_ID;
        if (MyChartManager.isBrandedApp()) {
            return orgId;
        }

        WebServer sessionServer = SessionState.getServer();
        if (sessionServer != null) {
            orgId = sessionServer.getOrgId();
        }
        else {
            return orgId;
        }
        return StringUtils.getBeforeDash(orgId);
    }

    /**
     * Returns "" for branded apps, when no phonebook is cached, or when no server matches. The
     * lookup order is: a saved web server key equal to the group before the dash, then an exact
     * org id match, then an org id equal to the group before the dash.
     */
    private static String getOrganizationNameFor(String group) {
        if (MyChartManager.isBrandedApp()) {
            // this is not a critical failure, just won't find the name to show (for non community)
            return "";
        }

        ServerList phonebook = PhonebookCache.getCachedServerInfo();
        if (phonebook == null) {
            // this is not a critical failure, just won't find the name to show
            return "";
        }

        // see if we can find an exact match
        Optional<WebServer> server = Optional.empty();
        // When the group is not one of the saved web server keys, it is matched against them
        // before the dash, and the phonebook is searched for that key's org id.
        if (!WebServerPreferences.getWebServers().contains(group)) {
            // if group is not an orgId, it might be a library key
            String orgIdMatchingLibKey = WebServerPreferences.getWebServers().stream()
                    .filter(libKey -> StringUtils.equalsBeforeDash(libKey, group))
                    .findFirst()
                    .orElseGet(String::new);
            if (!StringValidator.isEmpty(orgIdMatchingLibKey)) {
                server = ((List<WebServer>) phonebook.getServers()).stream()
                        .filter(serv -> serv.getOrgId().equals(orgIdMatchingLibKey))
                        .findFirst();
            }
        }
        // Falls back to, or is reached directly by, an exact org id comparison against every
        // phonebook server.
        if(!server.isPresent()) {
            server = ((List<WebServer>) phonebook.getServers()).stream()
                    .filter(serv -> serv.getOrgId().equals(group))
                    .findFirst();
        }

        // if not found exactly, try find by org id until the '-'
        if (!server.isPresent()) {
            server = ((List<WebServer>) phonebook.getServers()).stream()
                    .filter(serv -> StringUtils.equalsBeforeDash(serv.getOrgId(), group))
                    .findFirst();
        }

        String organizationName = server
                .map(WebServer::getOrganizationName)
                .orElse("");

        return organizationName;
    }

}

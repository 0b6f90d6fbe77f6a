/*
 * Activity opened from a notification that picks one handler from its intent extras in onCreate
 * and ends the chain at the first match. The handlers run in this order: a wrapped launch intent,
 * a group summary, an arrived appointment, an async notification link, a remote message, and
 * finally a generic deep link. The shouldFinishOnResume flag is set true in onCreate and cleared
 * only by paths that must stay open for a dialog or an org mismatch. Otherwise onResume closes the
 * activity once it is shown. Both dialogs route their dismissal to onDismiss, which finishes the
 * activity. The static resolveOrgId maps an incoming org ID onto a saved web server ID before it
 * is used for deep links, login or PushOrgIdStore.
 */
package epic.mychart.android.library.pushnotifications;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkContext;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.deeplink.DeepLinkAlertProvider;
import epic.mychart.android.library.deeplink.DeepLinkDataLoader;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.fragments.RetainedDialogFragment;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.prelogin.WebServerPreferences;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

// Handles taps on notifications and routes their data to the matching deep link or screen.
public class NotificationActivity extends MyChartActivity implements RetainedDialogFragment.OnDialogDismissListener
{
    /**
     * When still true at onResume, the activity finishes itself; clearing it keeps the activity
     * alive until something else, such as a dialog dismissal, finishes it.
     */
    private boolean shouldFinishOnResume;

    // Maps the given org ID to a known saved org ID when one matches; otherwise returns it unchanged.
    public static String resolveOrgId(String orgId)
    {
        // Null or empty input comes back as given, with no lookup in the saved servers.
        if (TextUtils2.isNullOrEmpty(orgId))
        {
            return orgId;
        }

        // First tries the normalized form as an exact member of the saved server IDs, returning
        // that normalized form on a hit.
        String maybeOrgId2 = StringUtils.normalize(orgId);

        if (WebServerPreferences.getWebServers().contains(maybeOrgId2))
        {
            return maybeOrgId2;
        }

        String matchingOrgId = WebServerPreferences.getWebServers().stream()
                .filter(id -> StringUtils.matches(id, orgId)).findFirst().orElseGet(String::new);

        return !TextUtils2.isNullOrEmpty(matchingOrgId) ? matchingOrgId : orgId;
    }

    @Override
    protected int getLayoutResId()
    {
        // The layout is set in onCreate.
        return 0;
    }

    /**
     * These MyChartActivity hooks report no required data, no ready content and no retained state,
     * and do nothing, so all routing happens in onCreate.
     */
    @Override
    protected boolean hasRequiredData()
    {
        return false;
    }

    @Override
    protected void onInitialize()
    {

    }

    @Override
    protected boolean onRetainedState(Object o)
    {
        return false;
    }

    @Override
    protected boolean isContentReady()
    {
        return false;
    }

    @Override
    protected void onNoContent()
    {

    }

    @Override
    protected void onContentReady()
    {

    }

    @Override
    protected void onRestoreContent(Bundle bundle)
    {

    }

    @Override
    protected void onSaveContent(Bundle bundle)
    {

    }

    @Override
    protected Object getRetainedState()
    {
        return null;
    }

    /**
     * A missing extra reads as false, so only intents that explicitly set this flag take the async
     * link path.
     */
    private boolean isAsyncNotification(Intent intent)
    {
        return intent.getBooleanExtra("H2GPPAsynNotifications", false);
    }

    /**
     * Fallback route. It builds a parameter map and a fixed option set and passes them to
     * DeepLinkManager.executeDeepLink with null as its second argument.
     */
    private void startDeepLink(Intent intent)
    {
        final String pnId = intent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#pnidserver");
        final String org = resolveOrgId(intent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid"));
        final Map<DeepLinkParam, Object> parms = new HashMap<>();
        // Only an intent carrying a push notification ID gets the push notification context and a
        // DeepLinkDataLoader for that ID. The ID is set on the shared
        // DeepLinkContext.PushNotification value, not on a local copy.
        if (!TextUtils2.isNullOrEmpty(pnId))
        {
            DeepLinkContext.PushNotification.setId(pnId);
            parms.put(DeepLinkParam.Context, DeepLinkContext.PushNotification);
            DeepLinkDataLoader pnLoader = new DeepLinkDataLoader(pnId, null, null);
            parms.put(DeepLinkParam.DataLoader, pnLoader);
        }

        // The org resolved above feeds both the alert provider and the OrgId parameter, so both
        // see the same ID.
        DeepLinkAlertProvider alertProvider = new DeepLinkAlertProvider(org);
        parms.put(DeepLinkParam.AlertProvider, alertProvider);
        parms.put(DeepLinkParam.OrgId, org);
        Set<DeepLinkOption> options = new HashSet<>();
        options.add(DeepLinkOption.PreventSwitchOrgsOnLoginPage);
        options.add(DeepLinkOption.RetrieveExtraDataFromServer);
        options.add(DeepLinkOption.ShowAlertForMismatchedOrg);
        options.add(DeepLinkOption.ExternalDeepLink);
        options.add(DeepLinkOption.AwaitSecurity);
        DeepLinkManager.executeDeepLink(this, null, parms, options);
    }

    private void handleGroupSummary(final String org)
    {
        // Routing happens only for a non-empty org other than "epic.mychart" in an app that is not
        // self-submitted. Any other case just calls launchMainIfRoot and leaves the flag true, so
        // the activity closes on resume.
        if (!TextUtils2.isNullOrEmpty(org) && !org.equals("epic.mychart") && !MyChartManager.isSelfSubmittedApp())
        {
            IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getDefaultInstance()
                    .getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if (deepLinkComponentAPI != null)
            {
                deepLinkComponentAPI.reloadDeepLinks();
                deepLinkComponentAPI.clearDeepLinks();
            }
            // Cleared before the authentication check so the dialogs below keep the activity open;
            // their dismissal finishes it through onDismiss.
            shouldFinishOnResume = false;
            // A fully authenticated user in an Epic-submitted app goes straight to the main screen
            // with no dialog. In other apps, the notification's org is compared with the current
            // one.
            if (WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED)
            {
                if (MyChartManager.isEpicSubmittedApp())
                {
                    final Intent intent = MyChartManager.getMainActivityIntentInternal(this);
                    if (intent != null)
                    {
                        // FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK, so the main
                        // screen replaces the whole task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getDefaultInstance()
                            .getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
                    if (homePageComponentAPI != null)
                    {
                        homePageComponentAPI.registerHomePage(this);
                    }
                }
                else
                {
                    // Same org: a yes/no dialog asks about the already-logged-in state, and "yes"
                    // restarts the main screen in a cleared task.
                    if (WebServer.isCurrentOrg(org))
                    {
                        IHomePageComponentAPI homePageComponentAPIx = ComponentAPIProvider.getDefaultInstance()
                                .getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
                        if (homePageComponentAPIx != null)
                        {
                            homePageComponentAPIx.registerHomePage(this);
                        }
                        AlertDialogs.showCancelableYesNoDialogRes(this, 0,
                                R.string.wp_notification_already_logged_in, 0, 0, false,
                                new AlertDialogs.TwoButtonCallback()
                                {
                                    @Override
                                    public void onPositiveClick(DialogInterface dialog, int which)
                                    {
                                        final Intent intent = MyChartManager.getMainActivityIntentInternal(NotificationActivity.this);
                                        if (intent != null)
                                        {
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }
                                    }

                                    @Override
                                    public void onNegativeClick(DialogInterface dialog, int which)
                                    {
                                    }

                                    @Override
                                    public void onDismiss(DialogInterface dialog)
                                    {
                                        // Dismissal by any means funnels into the activity's own
                                        // onDismiss, which finishes it.
                                        NotificationActivity.this.onDismiss(dialog);
                                    }
                                });
                    }
                    else
                    {
                        // Different org: "yes" stores the resolved org in PushOrgIdStore before
                        // logging out, so the ID is held in the process-wide store across the
                        // logout.
                        AlertDialogs.showCancelableYesNoDialogRes(this, 0,
                                R.string.wp_pn_wrong_org_logout_android, 0, 0, false,
                                new AlertDialogs.TwoButtonCallback()
                                {
                                    @Override
                                    public void onPositiveClick(DialogInterface dialog, int which)
                                    {
                                        PushOrgIdStore.getInstance().setOrgId(resolveOrgId(org));
                                        TextViewUtil.logout(NotificationActivity.this, false, false);
                                    }

                                    @Override
                                    public void onNegativeClick(DialogInterface dialog, int which)
                                    {
                                    }

                                    @Override
                                    public void onDismiss(DialogInterface dialog)
                                    {
                                        NotificationActivity.this.onDismiss(dialog);
                                    }
                                });
                    }
                }
            }
            else
            {
                // A user who is not fully authenticated goes to login in a fresh task, with the
                // resolved org in the "OrgSelected" extra. This activity finishes at once instead
                // of waiting for onResume.
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("OrgSelected", resolveOrgId(org));
                startActivity(intent);
                finish();
            }
        }
        else
        {
            launchMainIfRoot();
        }
    }

    /**
     * Starts the app's launch intent only when this activity is the first in its task; when other
     * app screens already exist in the task, nothing is started.
     */
    private void launchMainIfRoot()
    {
        if (this.isTaskRoot())
        {
            Intent launchIntent = MyChartManager.getLaunchIntent(this);
            startActivity(launchIntent);
        }
    }

    /**
     * Returns true only for a non-empty arrived-appointment extra. onCreate then stops its chain,
     * and the activity finishes on resume.
     */
    private boolean handleArrivedAppointment(Intent intent)
    {
        String arrivedAppt = intent.getStringExtra("epic.mychart.android.library.device.notificationactivity#arrivedappt");
        if (TextUtils2.isNullOrEmpty(arrivedAppt))
        {
            return false;
        }

        MonitoredForArrivalAppointment a = new MonitoredForArrivalAppointment(arrivedAppt);
        AppointmentLocationManager.setMonitoredAppointment(a);
        return true;
    }

    /**
     * With the ApplicationError flag set and no full authentication, the resolved org is stored in
     * PushOrgIdStore before the message is executed.
     */
    private boolean handleRemoteMessage(Intent intent)
    {
        if (intent.getBooleanExtra("ApplicationError", false) &&
                WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED)
        {
            String orgId = intent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid");
            if (!TextUtils2.isNullOrEmpty(orgId))
            {
                PushOrgIdStore.getInstance().setOrgId(resolveOrgId(orgId));
            }
        }

        RemoteMessage message = intent.getParcelableExtra("epic.mychart.android.library.utilities.NotificationUtil#remotemessage");
        if (message != null)
        {
            // Any non-null message counts as handled and returns true whatever the result. Only a
            // mismatched-organization result clears the flag, so the activity is not finished on
            // resume.
            WPAPIDeepLinkExecuteResult result = DeepLinkManager.executeRemoteMessage(this, message);
            if (result == WPAPIDeepLinkExecuteResult.ExecuteFailedMismatchedOrganization)
            {
                shouldFinishOnResume = false;
            }

            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set before any handler runs, because handlers may clear it.
        shouldFinishOnResume = true;

        setContentView(R.layout.wp_web_view);

        Intent intent = getIntent();
        // Runs before every branch, so a notification opened as the task root starts the launch
        // intent first. The group summary fallback calls this method again.
        launchMainIfRoot();
        // Branches are tried in order and the first match wins. The arrived-appointment branch
        // does its work inside its condition and has an empty body only to stop the chain. For a
        // wrapped launch intent, single group summaries are cancelled and the activity finishes
        // before starting that intent.
        if (intent.hasExtra("epic.mychart.android.library.utilities.NotificationUtil#launchintent"))
        {
            NotificationUtil.cancelSingleGroupSummaries(this);
            Intent launchIntent = intent.getParcelableExtra("epic.mychart.android.library.utilities.NotificationUtil#launchintent");
            finish();
            startActivity(launchIntent);
        }
        else if (intent.getBooleanExtra("epic.mychart.android.library.utilities.NotificationUtil#isGroupSummary", false))
        {
            handleGroupSummary(intent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid"));
        }
        else if (handleArrivedAppointment(intent))
        {
        }
        else if (isAsyncNotification(intent))
        {
            // Unlike the other paths, this org ID is passed to openWprLink as read, not through
            // resolveOrgId.
            final String wprId = intent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#wprid");
            final String deeplinkUrl = intent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#deeplinkurl");
            final String orgId = intent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid");
            openWprLink(wprId, deeplinkUrl, orgId);
        }
        else if (!handleRemoteMessage(intent))
        {

            // Reached only when no earlier branch matched and the intent had no remote message.
            startDeepLink(intent);
        }
    }

    /**
     * Puts the WPR ID and org ID into the parameter map as given, even when null, and runs the URL
     * deep link.
     */
    public void openWprLink(String wprId, String deeplinkUrl, String orgId)
    {
        final Map<DeepLinkParam, Object> parms = new HashMap<>();
        parms.put(DeepLinkParam.WprId, wprId);
        parms.put(DeepLinkParam.OrgId, orgId);

        DeepLinkManager.executeDeepLinkUrl(this, deeplinkUrl, parms);
    }

    /**
     * Dialog callbacks land here; finish is skipped when the activity is already finishing.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if (!isFinishing())
        {
            finish();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Closes the activity after branches that only start other screens or run a deep link.
        // Paths that cleared the flag skip this.
        if (!isFinishing() && shouldFinishOnResume)
        {
            finish();
        }
    }
}

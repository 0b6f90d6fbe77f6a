/*
 * Keeps one periodic background sync job for linked health data, and uses that job as the only
 * store of its settings. The org and account ids, server URL, refresh token, linked id, source,
 * Wi‑Fi flag and enabled and disabled data-type rows all live in the job's PersistableBundle
 * extras. Readers scan getAllPendingJobs for JOB_ID and read those extras. Writers change the
 * extras read from the job and pass them to scheduleJob, which cancels and reschedules the job
 * with them. Most getters first check isCurrentAccount, so a job owned by another account yields
 * default values.
 */
package epic.mychart.android.library.healthlinks;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.BaseBundle;
import android.os.PersistableBundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.permission.HealthPermission;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.android.library.trackmyhealth.TrackMyHealthUtils;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.ThisDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kotlin.reflect.KClass;

public final class GoogleFitSyncJobManager
{
    /**
     * The only job id this class schedules, cancels or looks for. Every scan of pending jobs
     * filters on it, and scheduling with it replaces any earlier job.
     */
    static final int JOB_ID = 993314966;
    /**
     * Prefix for every extras key below, so each key reads as this prefix, a '#', and a short
     * field name.
     */
    private static final String JOB_SCOPE = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler";
    private static final String EXTRA_KEY_WIFI_ONLY = JOB_SCOPE + "#wifionly";
    private static final String EXTRA_KEY_ENABLED_DATA_TYPES = JOB_SCOPE + "#enabledrows";
    private static final String EXTRA_KEY_DISABLED_ROWS = JOB_SCOPE + "#disabledrows";
    private static final String EXTRA_KEY_REFRESH_TOKEN = JOB_SCOPE + "#refreshtoken";
    private static final String EXTRA_KEY_SERVER_URL = JOB_SCOPE + "#serverurl";
    private static final String EXTRA_KEY_EXTERNAL_SOURCE = JOB_SCOPE + "#externalsource";
    private static final String EXTRA_KEY_ORG_ID = JOB_SCOPE + "#orgid";
    private static final String EXTRA_KEY_WPR_ID = JOB_SCOPE + "#wprid";
    private static final String EXTRA_KEY_LINKED_ID = JOB_SCOPE + "#linkedid";

    /**
     * Obtained once in the constructor from the given context; every read and write of the job
     * goes through it.
     */
    private final JobScheduler jobScheduler;
    /**
     * Used to build the job's component name and the Health Connect client.
     */
    private final Context context;

    public GoogleFitSyncJobManager(Context context)
    {
        this.context = context;
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * A missing flag defaults to 1, so a job without it counts as Wi‑Fi only; any nonzero value
     * means true.
     */
    private boolean isWifiOnly(PersistableBundle extras)
    {
        return extras.getInt(EXTRA_KEY_WIFI_ONLY, 1) != 0;
    }

    /**
     * Neither argument may be null, since indexOf is called on both. For example, "DEV-BETA" has
     * '-' at index 3 and trims to "DEV", which then equals a plain "DEV".
     */
    private boolean sameOrgPrefix(String orgId1, String orgId2)
    {
        // Only the part of each org ID before the first '-' is compared.
        // As an example, these should all be true under this algorithm:
        // DEV == DEV
        // DEV != CI
        // DEV == DEV-BETA
        int idx1 = orgId1.indexOf('-');
        int idx2 = orgId2.indexOf('-');
        if (idx1 > -1) {
            orgId1 = orgId1.substring(0, idx1);
        }
        if (idx2 > -1) {
            orgId2 = orgId2.substring(0, idx2);
        }
        return orgId2.equals(orgId1);
    }

    /**
     * Wi‑Fi only maps to unmetered networks, so a metered connection will not start the job;
     * otherwise any connection will do.
     */
    private int getNetworkType(boolean isWifiCheck)
    {
        if (isWifiCheck) return JobInfo.NETWORK_TYPE_UNMETERED;
        else return JobInfo.NETWORK_TYPE_ANY;
    }

    /**
     * Static, so it can run without a manager instance, and a blank org or URL makes it do
     * nothing. The first pending job with JOB_ID decides the outcome. A different org or an
     * unchanged URL ends the call. A matching org with a new URL writes that URL into the extras
     * and reschedules through a new manager, keeping every other setting.
     */
    public static void updateServerUrlForOrg(Context context, String orgId, String serverUrl)
    {
        if (StringUtils.isBlank(orgId) || StringUtils.isBlank(serverUrl)) return;
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo info : jobScheduler.getAllPendingJobs()) {
            if (info.getId() != JOB_ID) continue;
            PersistableBundle extras = info.getExtras();
            // A missing org id reads as "", which never equals the non-blank orgId, so such a job
            // ends the call.
            boolean orgIdMatches = extras.getString(EXTRA_KEY_ORG_ID, "").equals(orgId);
            boolean serverUrlDiffers = !extras.getString(EXTRA_KEY_SERVER_URL, "").equals(serverUrl);
            if (!orgIdMatches) {
                return;
            } else if (serverUrlDiffers) {
                GoogleFitSyncJobManager jobManager = new GoogleFitSyncJobManager(context);
                extras.putString(EXTRA_KEY_SERVER_URL, serverUrl);
                jobManager.scheduleJob(extras);
            } else {
                return;
            }
        }
    }

    // Returns the extras of the pending sync job, if one exists.
    private PersistableBundle getPendingJobExtras()
    {
        // Returns the extras of the first job with JOB_ID, or null when none is pending, which
        // callers treat as nothing to update. Unlike the getters below, it does no account check.
        for (JobInfo info : jobScheduler.getAllPendingJobs()) {
            if (info.getId() != JOB_ID) {
                continue;
            }
            return info.getExtras();
        }
        return null;
    }

    private FlowsheetReadingExternalSource getExternalSource(PersistableBundle extras)
    {
        // The source is stored as its int value, and a missing entry falls back to the Google Fit
        // value.
        return FlowsheetReadingExternalSource.getExternalSource(extras.getInt(EXTRA_KEY_EXTERNAL_SOURCE, FlowsheetReadingExternalSource.GOOGLE_FIT.getValue()));
    }

    private String getStringExtra(String key)
    {
        // Returns "" for another account's job, a missing job and a missing key alike, so callers
        // cannot tell these cases apart.
        if (!isCurrentAccount()) return "";
        for (JobInfo info : jobScheduler.getAllPendingJobs()) {
            if (info.getId() != JOB_ID) {
                continue;
            }

            return info.getExtras().getString(key, "");
        }
        return "";
    }

    private List<Integer> getIntList(PersistableBundle extras, String extrasKey)
    {
        // A missing or empty array yields a new empty ArrayList; otherwise the stored ints are
        // boxed into a list in their stored order.
        int[] rows = extras.getIntArray(extrasKey);
        if (rows == null || rows.length == 0) return new ArrayList<>();
        return Arrays.stream(rows).boxed().collect(Collectors.toList());
    }

    private int[] getRowsByState(boolean isEnabled)
    {
        // Returns null rather than an empty array for another account's job, for no job, and for a
        // missing or empty array.
        if (!isCurrentAccount()) return null;
        String key = isEnabled ? EXTRA_KEY_ENABLED_DATA_TYPES : EXTRA_KEY_DISABLED_ROWS;
        for (JobInfo info : jobScheduler.getAllPendingJobs()) {
            if (info.getId() != JOB_ID) {
                continue;
            }
            int[] res = info.getExtras().getIntArray(key);
            if (res == null || res.length == 0) return null;
            else return res;
        }
        return null;
    }

    /**
     * Handed to the Health Connect permission request in reconcileRows. It receives the granted
     * permission strings and folds them into the stored rows.
     */
    public final androidx.activity.result.ActivityResultCallback<java.util.Set<String>> permissionResultHandler = grantedRows -> {
        syncHealthConnectPermissions(grantedRows);
    };

    public void unlinkDevice()
    {
        // If this device's id is among the current account's other connections, that entry is
        // removed from the list getOtherConnections returns. Only when the pending job is not the
        // current account's does it also unlink the device through the service and clear the saved
        // linked-user key. The method then returns without cancelling. If the device is not found
        // and the job is the current account's, the job is cancelled instead.
        ExternalAccountInfo info = ExternalAccountInfo.getCurrent();
        for (int i = 0; i < info.getOtherConnections().size(); i++) {
            if (!ThisDevice.getDeviceId().equals(info.getOtherConnections().get(i).getId())) continue;
            info.getOtherConnections().remove(i);
            if (!isCurrentAccount()) {
                ExternalAccountService.unlinkDevice(ThisDevice.getDeviceId(), info.getExternalSource(), null);
                AppPreferences.remove(TrackMyHealthUtils.getLinkedUserKey(info.getExternalSource()));
            }
            return;
        }
        if (isCurrentAccount()) {
            cancelJob();
        }
    }

    public List<Integer> enableNewFitRows(Context context, ArrayList<Integer> rows)
    {
        // Needs a signed-in Google account and a pending job; otherwise it returns an empty list
        // and changes nothing.
        GoogleSignInAccount gAcct = GoogleSignIn.getLastSignedInAccount(context);
        if (gAcct == null) return Collections.emptyList();
        ArrayList<Integer> currentRows = new ArrayList<>();
        PersistableBundle extras = getPendingJobExtras();
        if (extras == null) {
            return Collections.emptyList();
        }

        List<Integer> existingRowsFit = getIntList(extras, EXTRA_KEY_ENABLED_DATA_TYPES);
        List<Integer> existingDisabledRowsFit = getIntList(extras, EXTRA_KEY_DISABLED_ROWS);

        // Rows that map to a scope and are not yet stored go to the enabled list if the account
        // already holds that scope. Otherwise they go to the disabled list and the returned list.
        // Example: rows [1, 2] with only row 1's scope granted store 1 as enabled and 2 as
        // disabled, and the method returns [2].
        for (Integer key : rows) {
            GoogleFitScope scope = HealthConnectMapper.getScope(key);
            if (scope != null && !existingRowsFit.contains(key) && !existingDisabledRowsFit.contains(key)) {
                if (GoogleSignIn.hasPermissions(gAcct, scope.getScope()))
                    existingRowsFit.add(key);
                else {
                    existingDisabledRowsFit.add(key);
                    currentRows.add(key);
                }
            }
        }

        extras.putIntArray(EXTRA_KEY_ENABLED_DATA_TYPES, existingRowsFit.stream().mapToInt(Integer::intValue).toArray());
        extras.putIntArray(EXTRA_KEY_DISABLED_ROWS, existingDisabledRowsFit.stream().mapToInt(Integer::intValue).toArray());
        // The job is rescheduled even when no row was added.
        scheduleJob(extras);
        return currentRows;
    }

    public void syncHealthConnectPermissions(Set<String> grantedRows)
    {
        // Returns without rescheduling when no job is pending or no account info exists.
        PersistableBundle extras = getPendingJobExtras();
        if (extras == null) {
            return;
        }
        List<Integer> enabledRows = getIntList(extras, EXTRA_KEY_ENABLED_DATA_TYPES);
        List<Integer> disabledRows = getIntList(extras, EXTRA_KEY_DISABLED_ROWS);
        ExternalAccountInfo info = ExternalAccountInfo.getCurrent();

        if (info == null) return;
        // Candidates come from the account's data types, not from the granted set. Only rows with
        // a record class that are not already stored are considered. Example: data types [5, 6]
        // with the read permission for 5 granted store 5 as enabled and 6 as disabled. A row
        // already stored as disabled stays disabled here even if it is now granted.
        for (Integer key : info.getDataTypes()) {
            kotlin.reflect.KClass scope = HealthConnectMapper.getRecordClass(key);
            if (scope != null && !enabledRows.contains(key) && !disabledRows.contains(key)) {
                if (grantedRows.contains(androidx.health.connect.client.permission.HealthPermission.Companion.getReadPermission(scope)))
                    enabledRows.add(key);
                else
                    disabledRows.add(key);
            }
        }

        extras.putIntArray(EXTRA_KEY_ENABLED_DATA_TYPES, enabledRows.stream().mapToInt(Integer::intValue).toArray());
        extras.putIntArray(EXTRA_KEY_DISABLED_ROWS, disabledRows.stream().mapToInt(Integer::intValue).toArray());
        scheduleJob(extras);
    }

    public void reconcileRows(ExternalAccountInfo info, Fragment fragment, androidx.activity.result.ActivityResultLauncher<java.util.Set<String>> resultLauncher)
    {
        // Works only on the job whose org prefix and account id match the current session. Any
        // other job stops the loop, since at most one job carries JOB_ID.
        for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
            if (jobInfo.getId() != JOB_ID) {
                continue;
            }
            PersistableBundle extras = jobInfo.getExtras();
            boolean orgMatches = sameOrgPrefix(extras.getString(EXTRA_KEY_ORG_ID, ""), CustomStrings.getOrgId());
            boolean wprMatches = extras.getString(EXTRA_KEY_WPR_ID, "").equals(Session.getCurrentAccountId());
            if (!orgMatches || !wprMatches) {
                break;
            }
            List<Integer> rowsFromServer = Arrays.stream(info.getDataTypes()).boxed().collect(Collectors.toList());
            List<Integer> existingRowsFit = getIntList(extras, EXTRA_KEY_ENABLED_DATA_TYPES);
            List<Integer> existingDisabledRowsFit = getIntList(extras, EXTRA_KEY_DISABLED_ROWS);
            ArrayList<Integer> rows = new ArrayList<>();

            // Collect the server rows that are neither enabled nor disabled locally yet.
            for (Integer key : rowsFromServer) {
                if (!existingRowsFit.contains(key) && !existingDisabledRowsFit.contains(key)) {
                    rows.add(key);
                }
            }
            // Drop local rows that the server no longer reports.
            boolean updated = false;
            // Walking from the end keeps the remaining indexes valid during removal. Because i is
            // an int, remove(i) removes by position, not by Integer value.
            for (int i = existingRowsFit.size() - 1; i >= 0; i--) {
                Integer key = existingRowsFit.get(i);
                if (!rowsFromServer.contains(key)) {
                    existingRowsFit.remove(i);
                    updated = true;
                }
            }
            for (int i = existingDisabledRowsFit.size() - 1; i >= 0; i--) {
                Integer key = existingDisabledRowsFit.get(i);
                if (!rowsFromServer.contains(key)) {
                    existingDisabledRowsFit.remove(i);
                    updated = true;
                }
            }
            // Reschedules only when a stale row was dropped. New rows are stored later, by
            // enableNewFitRows or by the permission callback.
            if (updated) {
                extras.putIntArray(EXTRA_KEY_ENABLED_DATA_TYPES, existingRowsFit.stream().mapToInt(Integer::intValue).toArray());
                extras.putIntArray(EXTRA_KEY_DISABLED_ROWS, existingDisabledRowsFit.stream().mapToInt(Integer::intValue).toArray());
                scheduleJob(extras);
            }
            Context context = fragment.getContext();
            // With no context or no new rows, there is nothing to ask the user.
            if (context == null || rows.isEmpty()) break;
            // Google Fit rows get scope checks and a dialog; any other source goes through a
            // Health Connect permission request.
            if (info.getExternalSource() == FlowsheetReadingExternalSource.GOOGLE_FIT) {
                List<Integer> addedRows = enableNewFitRows(context, rows);
                // Only rows still missing a scope prompt the user, because rows whose scope was
                // already granted were enabled without asking.
                if (!addedRows.isEmpty()) {
                    String title = "";
                    String message = context.getString(R.string.wp_health_links_new_rows_available_to_sync,
                            HealthDataLogger.describeDataTypes(context, addedRows),
                            Session.getServer().getMyChartBrandName(),
                            TrackMyHealthUtils.getHealthLinksButtonText(context, isCurrentAccount()),
                            context.getString(R.string.wp_google_fit_name));

                    // Yes opens the health links feature through a deep link with
                    // requestPermissions set to true; No and dismiss do nothing.
                    AlertDialogs.showYesNoDialog(fragment.getContext(), title, message, "", "", new AlertDialogs.TwoButtonCallback()
                    {
                        @Override
                        public void onNegativeClick(DialogInterface dialogInterface, int i)
                        {
                        }

                        @Override
                        public void onPositiveClick(DialogInterface dialogInterface, int i)
                        {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("requestPermissions", "true");
                            DeepLink deepLink = DeepLinkManager.createDeepLink("epichttp://", DeepLinkFeatureIdentifier.HEALTH_LINKS, params);
                            DeepLinkManager.launchDeepLink(context, deepLink);
                        }

                        @Override
                        public void onDismiss(DialogInterface dialogInterface)
                        {
                        }
                    });
                }
            } else {
                // Without a launcher, the new rows are not requested and stay unstored until a
                // later call.
                if (resultLauncher != null)
                    HealthConnectFlowsheetHelper.requestPermissions(new HashSet<>(rows), androidx.health.connect.client.HealthConnectClient.Companion.getOrCreate(this.context), fragment, resultLauncher, permissionResultHandler);
            }
        }
    }

    public boolean isLinkedFor(FlowsheetReadingExternalSource source)
    {
        // True only when the pending job is not the current account's and the saved linked user
        // for the source equals the org id joined to the current account id.
        String linkedUser = AppPreferences.getString(TrackMyHealthUtils.getLinkedUserKey(source), "");
        return !isCurrentAccount() && linkedUser.equals(CustomStrings.getOrgId() + Session.getCurrentAccountId());
    }

    public void cancelJob()
    {
        // Read before cancelling, since getLinkedId reads it from the pending job and returns ""
        // once the job is gone. Link data is cleared only while a job is pending, but
        // removeAtAndExpire always runs.
        String linkedId = getLinkedId();
        if (hasPendingJob()) {
            if (getCurrentSource() == FlowsheetReadingExternalSource.HEALTH_CONNECT) {
                LinkRowTypeStore.clearLinkData(linkedId);
            }
            jobScheduler.cancel(JOB_ID);
        }
        ThisDevice.removeAtAndExpire(linkedId);
    }

    public int[] getDisabledRows()
    {
        return getRowsByState(false);
    }

    public int[] getEnabledRows()
    {
        return getRowsByState(true);
    }

    public FlowsheetReadingExternalSource getCurrentSource()
    {
        // Stays UNKNOWN when no job is pending; otherwise the last matching job decides the
        // source.
        FlowsheetReadingExternalSource source = FlowsheetReadingExternalSource.UNKNOWN;
        for (JobInfo info : jobScheduler.getAllPendingJobs()) {
            if (info.getId() != JOB_ID) {
                continue;
            }
            source = getExternalSource(info.getExtras());
        }
        return source;
    }

    public String getRefreshToken()
    {
        return getStringExtra(EXTRA_KEY_REFRESH_TOKEN);
    }

    public String getLinkedId()
    {
        return getStringExtra(EXTRA_KEY_LINKED_ID);
    }

    public boolean isCurrentAccount()
    {
        // Compares the job's org prefix and account id with the current org id and session account
        // id.
        return matchesAccount(CustomStrings.getOrgId(), Session.getCurrentAccountId());
    }

    public boolean hasOrg(String orgId)
    {
        // Matches only the org prefix and ignores the account, so any account of the same org
        // counts.
        for (JobInfo info : jobScheduler.getAllPendingJobs()) {
            if (info.getId() != JOB_ID) continue;
            String jobOrgId = info.getExtras().getString(EXTRA_KEY_ORG_ID, "");
            if (sameOrgPrefix(jobOrgId, orgId)) return true;
        }
        return false;
    }

    public boolean matchesAccount(String orgId, String wprId)
    {
        for (JobInfo info : jobScheduler.getAllPendingJobs()) {
            if (info.getId() != JOB_ID) {
                continue;
            }

            PersistableBundle extras = info.getExtras();
            boolean orgMatches = sameOrgPrefix(extras.getString(EXTRA_KEY_ORG_ID, ""), orgId);
            boolean wprMatches = extras.getString(EXTRA_KEY_WPR_ID, "").equals(wprId);
            if (orgMatches && wprMatches) return true;
        }
        return false;
    }

    private boolean hasPendingJob()
    {
        List<JobInfo> scheduledJobs = jobScheduler.getAllPendingJobs();
        for (JobInfo info : scheduledJobs) {
            if (info.getId() == JOB_ID) return true;
        }
        return false;
    }

    public boolean isScheduled()
    {
        return hasPendingJob();
    }

    boolean isWifiOnlyEnabled()
    {
        // Defaults to true for another account's job or no job, matching the default in
        // isWifiOnly.
        if (!isCurrentAccount()) return true;
        for (JobInfo info : jobScheduler.getAllPendingJobs()) {
            if (info.getId() != JOB_ID) continue;
            return isWifiOnly(info.getExtras());
        }
        return true;
    }

    void scheduleJob(PersistableBundle extras)
    {
        // Builds a persisted job that runs every 30 minutes with no charging or idle requirement,
        // taking its network type from the given extras. The extras become the job's whole state,
        // so callers pass a full bundle, normally the one read from the pending job.
        boolean wifiOnly = isWifiOnly(extras);
        ComponentName name = new ComponentName(context, HealthDataSyncService.class);
        JobInfo info = new JobInfo.Builder(JOB_ID, name)
                .setRequiredNetworkType(getNetworkType(wifiOnly))
                .setRequiresCharging(false).setRequiresDeviceIdle(false)
                .setPersisted(true).setPeriodic(TimeUnit.MINUTES.toMillis(30))
                .setExtras(extras)
                .build();
        // An existing job is cancelled directly, without cancelJob's cleanup steps, before the new
        // job is scheduled.
        if (hasPendingJob()) jobScheduler.cancel(JOB_ID);
        jobScheduler.schedule(info);
    }

}

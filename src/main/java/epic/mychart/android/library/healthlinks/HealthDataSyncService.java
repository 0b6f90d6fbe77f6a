/*
 * Runs a scheduled background job that reads health data from the device's health platform and
 * uploads it to the server for one linked account. onStartJob copies the link settings from the
 * job extras into fields. It skips the run when a one-time skip flag is set or the last sync was
 * under ten minutes ago; otherwise it starts a FlowsheetSyncTask on the thread pool. The task
 * hands readings and page tokens back through its callback to fetchReadings, which uploads them;
 * handleSyncResult then merges the per-row results, records progress and logs the outcome.
 */
package epic.mychart.android.library.healthlinks;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.net.Network;
import android.os.AsyncTask;

import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.android.library.trackmyhealth.TrackMyHealthUtils;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.ThisDevice;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HealthDataSyncService extends JobService
{
    /**
     * Copied from the job extras in onStartJob and must be set before startSyncTask hands them to
     * the task.
     */
    private String orgId;
    private String linkedId;
    private String serverUrl;
    private String deviceId;

    private String refreshToken;
    private String clientId;
    private String clientSecret;
    private Network network = null;

    private int maxSyncDays;
    private boolean wifiOnly;
    private FlowsheetReadingExternalSource externalSource;

    /**
     * Maps mapping id (Integer) to unit text; parseReadingUnits fills it from the unit extra and
     * the sync task receives it.
     */
    private final Map readingUnits = new HashMap();
    /**
     * May be null when the job extra is missing; getEnabledRowsText turns that into an empty
     * string.
     */
    private int[] enabledRows;

    private FlowsheetSyncTask syncTask;

    private void startSyncTask(final JobParameters params)
    {
        // The callback ties the task to this job: onReadings moves on to the upload, while
        // onComplete ends the job directly without uploading anything.
        syncTask = new FlowsheetSyncTask(this, orgId, linkedId, refreshToken, clientId, clientSecret, maxSyncDays, enabledRows,
                                         readingUnits, network, externalSource, new FlowsheetSyncTask.SyncCallback()
                                         {
                                             @Override
                                             public void onReadings(java.util.Map readings, java.util.Map pageTokens)
                                             {
                                                 fetchReadings(params, readings, pageTokens);
                                             }

                                             @Override
                                             public void onComplete(boolean success)
                                             {
                                                 // Passing false to jobFinished means the job is not
                                                 // rescheduled.
                                                 jobFinished(params, false);
                                                 onSyncFinished();
                                             }
                                         });
        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private String getEnabledRowsText()
    {
        // Joins the ids with a comma and space, e.g. {3, 7, 9} gives "3, 7, 9"; null or empty
        // gives "".
        if (enabledRows == null || enabledRows.length == 0)
        {
            return "";
        }

        String string = String.valueOf(enabledRows[0]);

        for (int i = 1; i < enabledRows.length; i++)
        {
            string += ", " + enabledRows[i];
        }

        return string;
    }

    /**
     * Folds the per-mapping results of one upload into a single result, saving page tokens on
     * SUCCESS and INVALID_DATA and committing the temporary last reading on SUCCESS and
     * PARTIAL_SUCCESS. Example: {1: SUCCESS, 2: FAILURE} gives PARTIAL_SUCCESS, {1: INVALID_DATA,
     * 2: SUCCESS} gives INVALID_DATA because nothing failed, and an empty map gives FAILURE.
     */
    public static FlowsheetReadingsSyncResult mergeSyncResults(Map results, Map pageTokens, String linkedId, FlowsheetReadingExternalSource externalSource)
    {
        boolean somethingSuccess = false;
        boolean somethingFailure = false;
        boolean invalidData = false;
        FlowsheetReadingsSyncResult warningResult = null;
        Set<Integer> mappingIdSet = results.keySet();
        for (Integer mappingId : mappingIdSet)
        {
            FlowsheetReadingsSyncResult result = (FlowsheetReadingsSyncResult)results.get(mappingId);
            // Null entries are skipped entirely, so their temporary last reading is not cleared
            // either.
            if (result == null)
                continue;

            switch(result)
            {
                case FAILURE:
                    somethingFailure = true;
                    break;
                case SUCCESS:
                    somethingSuccess = true;
                    TrackMyHealthUtils.saveLinkedUserData(linkedId, mappingId, (String)pageTokens.get(mappingId), externalSource);
                    FlowsheetSyncTask.commitTemporaryLastReading(linkedId, mappingId);
                    break;
                case PARTIAL_SUCCESS:
                    somethingSuccess = true;
                    somethingFailure = true;
                    FlowsheetSyncTask.commitTemporaryLastReading(linkedId, mappingId);
                    break;
                case INVALID_DATA:
                    invalidData = true;
                    TrackMyHealthUtils.saveLinkedUserData(linkedId, mappingId, (String)pageTokens.get(mappingId), externalSource);
                    break;
                case DISCONNECTED:
                case BAD_VERSION:
                case TIMEOUT:
                    // These three cases fall through to default; if several occur, the one met
                    // last in iteration is returned.
                    warningResult = result;
                    somethingFailure = true;
                default:
                    break;
            }
            // Runs for every non-null result after any commit above, so the temporary value does
            // not outlive this merge.
            FlowsheetSyncTask.clearTemporaryLastReading(linkedId, mappingId);
        }

        // A warning result outranks everything and returns before the last sync time is stored,
        // even when some mappings succeeded.
        if (warningResult != null)
        {
            return warningResult;
        }

        if (somethingSuccess)
        {
            // Storing the time lets wasSyncedRecently skip runs for the next ten minutes.
            FlowsheetSyncTask.setLastSyncTime(linkedId, Calendar.getInstance(LocaleUtil.getFormatterJavaLocale()).getTimeInMillis());
        }

        // Invalid data outranks plain success, but any failure turns the outcome into
        // PARTIAL_SUCCESS or FAILURE instead.
        if (invalidData && !somethingFailure)
        {
            return FlowsheetReadingsSyncResult.INVALID_DATA;
        }
        if (somethingSuccess && somethingFailure)
        {
            return FlowsheetReadingsSyncResult.PARTIAL_SUCCESS;
        }
        else if (somethingSuccess)
        {
            return FlowsheetReadingsSyncResult.SUCCESS;
        }
        else
        {
            return FlowsheetReadingsSyncResult.FAILURE;
        }
    }

    private boolean wasSyncedRecently()
    {
        final long lastSyncTime = FlowsheetSyncTask.getLastSyncTime(linkedId);
        if (lastSyncTime == 0)
        {
            return false;
        }

        Calendar recentCal = Calendar.getInstance(LocaleUtil.getFormatterJavaLocale());
        recentCal.add(Calendar.MINUTE, -10);

        // With the clock at 12:30, recentCal is 12:20, so a last sync at 12:25 counts as recent
        // and one at 12:15 does not; zero above means no time was stored.
        return recentCal.getTime().before(new Date(lastSyncTime));
    }

    private void handleSyncResult(JobParameters params, Map pageTokens, Map results)
    {
        // The job is marked finished first, so the merge, logging and any unlinking below run
        // after the system is told the work is done.
        jobFinished(params, false);
        FlowsheetReadingsSyncResult readingsSyncResult = mergeSyncResults(results, pageTokens, linkedId, externalSource);
        switch (readingsSyncResult)
        {
            case SUCCESS:
                HealthDataLogger.logSyncSuccessWithData(this, orgId);
                break;

            case INVALID_DATA:
                HealthDataLogger.logSyncInvalidData(this, orgId);
                break;

            case PARTIAL_SUCCESS:
                HealthDataLogger.logSyncPartialSuccess(this, orgId);
                break;

            // A disconnected link or bad version cancels future scheduled syncs and unlinks this
            // device on the server; TIMEOUT has no case here and is logged as a failure.
            case DISCONNECTED:
            case BAD_VERSION:
                new GoogleFitSyncJobManager(this).cancelJob();
                ExternalAccountService.unlinkDevice(ThisDevice.getDeviceId(), externalSource, null);
                HealthDataLogger.logEpicFileDisconnected(this, orgId);
                break;

            case FAILURE:
            default:
                HealthDataLogger.logEpicFileFailed(this, orgId);
                break;
        }

        onSyncFinished();
    }

    private void onSyncFinished()
    {
    }

    /**
     * Uploads with manual sync set to false; the results arrive in the lambda, which passes them
     * with the page tokens to handleSyncResult.
     */
    private void fetchReadings(final JobParameters params, final Map readings, final Map pageTokens)
    {
        // mergeSyncResults looks up pageTokens.get(mappingId) in that map to save user data.
        ExternalAccountService.addExternalReadings(serverUrl, deviceId, linkedId, readings, wifiOnly, getEnabledRowsText(), false, externalSource, results -> handleSyncResult(params, pageTokens, results));
    }

    /**
     * Reads colon-separated id:unit pairs, e.g. "12:kg:15:lb" maps 12 to kg and 15 to lb. A
     * trailing id with no unit is dropped, and a pair whose id is not an integer is skipped
     * without shifting later pairs, because the index always steps by two. An empty string splits
     * into one element and adds nothing.
     */
    private void parseReadingUnits(String unitsStr)
    {
        String[] split = unitsStr.split(":");
        for (int i = 0; i < split.length; i += 2)
        {
            if (i + 1 < split.length)
            {
                try
                {
                    int mappingId = Integer.parseInt(split[i]);
                    String unit = split[i + 1];
                    readingUnits.put(mappingId, unit);
                }
                catch (NumberFormatException e)
                {
                    //not valid
                }
            }
        }
    }

    @Override
    public boolean onStartJob(final JobParameters params)
    {
        AppPreferences.init(this);
        // The flag is reset to false here, so it skips only a single run.
        if (AppPreferences.getBooleanOrDefault("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync", false))
        {
            AppPreferences.putBoolean("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync", false);
            jobFinished(params, false);
            return false;
        }

        // linkedId must be read before wasSyncedRecently, which looks up the last sync time by it.
        linkedId = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid", "");
        enabledRows = params.getExtras().getIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows");

        if (wasSyncedRecently())
        {
            jobFinished(params, false);
            return false;
        }

        // Get params
        serverUrl = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl", "");
        orgId = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", "");
        deviceId = ThisDevice.getDeviceId();
        refreshToken = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#refreshtoken", "");
        clientId = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientid", "");
        clientSecret = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientsecret", "");
        // Defaults: 90 sync days, wifi-only on (any non-zero value means true) and Google Fit as
        // the source.
        maxSyncDays = params.getExtras().getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#maxsyncdays", 90);
        wifiOnly = params.getExtras().getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wifionly", 1) != 0;
        externalSource = FlowsheetReadingExternalSource.getExternalSource(params.getExtras().getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#externalsource", FlowsheetReadingExternalSource.GOOGLE_FIT.getValue()));

        network = params.getNetwork();

        parseReadingUnits(params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#unit", ""));

        startSyncTask(params);

        // Returning true tells the system the work goes on in the background until jobFinished is
        // called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params)
    {
        if (syncTask != null)
        {
            // cancel(false) does not interrupt a thread that is already running; returning true
            // asks the system to reschedule the job.
            syncTask.cancel(false);
            syncTask = null;
        }
        return true;
    }
}

/*
 * Turns health data sync events into messages for the user and a log file. Most log methods check
 * the syncing-logs preference first. When it is on, they build text from a string resource, show
 * it as a health links alert for the given org ID, and then append it to a timestamped file
 * through appendToLogFile. When it is off, most methods do nothing, but reauthentication falls
 * back to a plain notification and sign-in failure falls back to a toast. The object keeps no
 * state of its own: everything it needs comes from AppPreferences, the authentication status and
 * the passed context.
 */
package epic.mychart.android.library.healthlinks

import android.content.Context
import android.widget.Toast
import com.brivitra.patientengagement.core.utilities.DateUtil
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import epic.mychart.android.library.R
import epic.mychart.android.library.api.classes.WPAPIUserManager
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.utilities.AppPreferences
import epic.mychart.android.library.utilities.NotificationUtil
import epic.mychart.android.library.utilities.TextUtils2
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.Calendar

object HealthDataLogger {

    /**
     * The source name comes from HealthConnectFlowsheetHelper only when the user is fully
     * authenticated. Any other status uses a fixed debug name from resources, so messages can
     * still be built before login completes.
     */
    private fun resolveSourceName(context: Context): String =
        if (WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED)
            HealthConnectFlowsheetHelper.getSourceName(context)
        else
            context.getString(R.string.wp_health_data_debug_name)

    @JvmStatic
    fun describeDataTypes(context: Context, dataTypes: List<Int>): String {
        // Each row type is remapped first, and toSet then drops duplicates before names are looked
        // up, keeping first-seen order. For example, [32105, 32007, 32008] maps to [32105, 32105],
        // then to {32105}, so a single name is passed to TextUtils2. An empty list stays empty
        // through every step.
        return dataTypes
            .mapNotNull {
                // Row type 32007 is listed as 32105 and row type 32008 is left out
                when (it) {
                    32007 -> 32105
                    32008 -> null
                    else -> it
                }
            }
            .toSet()
            .map { HealthConnectMapper.getRowName(it, context) }
            .toList()
            .let { TextUtils2.getStringFromList(context, it) }
    }

    /**
     * Cancels the sync job, then logs and shows the reauthentication alert
     */
    @JvmStatic
    fun logGoogleFitReauthentication(context: Context?, e: Exception, orgID: String) {
        // A null context returns before anything runs, so the sync job is not cancelled and
        // nothing is shown or written.
        if (context == null) {
            return
        }
        // Cancellation happens before the preference check, so the sync job stops whether or not
        // logging is on.
        GoogleFitSyncJobManager(context).cancelJob()
        if (AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            // The debug text embeds the exception's toString and is written to the file. The else
            // branch shows a generic message as a notification and writes nothing to the file.
            val reauthText = context.getString(R.string.wp_google_fit_reauthentication_debug_message, e.toString())
            NotificationUtil.showHealthLinksAlert(context, reauthText, orgID)
            appendToLogFile(context, reauthText)
        } else {
            val reauthText = context.getString(R.string.wp_google_fit_reauthentication_message)
            NotificationUtil.showHealthLinksNotification(context, reauthText, orgID)
        }
    }

    /**
     * Logs a health data connection failure
     */
    @JvmStatic
    fun logConnectionFailed(context: Context?, e: Exception, orgID: String) {
        if (context == null) {
            return
        }
        // With logging off, a connection failure produces no alert, notification or file entry at
        // all.
        if (AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            // The arguments fill the resource's placeholders in order: the exception text first,
            // then the resolved source name.
            val text = context.getString(
                R.string.wp_health_data_connection_failed_debug_message,
                e.toString(),
                resolveSourceName(context)
            )
            NotificationUtil.showHealthLinksAlert(context, text, orgID)
            appendToLogFile(context, text)
        }
    }

    /**
     * Logs EpicFile disconnects
     */
    @JvmStatic
    fun logEpicFileDisconnected(context: Context, orgID: String) {
        // This method takes a non-null context, so unlike the nullable variants it has no early
        // return.
        if (AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val text = context.getString(R.string.wp_health_data_epic_file_disconnected_debug_message, resolveSourceName(context))
            NotificationUtil.showHealthLinksAlert(context, text, orgID)
            appendToLogFile(context, text)
        }
    }

    /**
     * Logs EpicFile failures
     */
    @JvmStatic
    fun logEpicFileFailed(context: Context, orgID: String) {
        if (AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val text = context.getString(R.string.wp_health_data_epic_file_failed_debug_message, resolveSourceName(context))
            NotificationUtil.showHealthLinksAlert(context, text, orgID)
            appendToLogFile(context, text)
        }
    }

    /**
     * Logs an initial Google Fit failure
     */
    @JvmStatic
    fun logGoogleFitInitialFail(context: Context?, e: Exception, orgID: String) {
        if (context == null) {
            return
        }
        // The exception text goes into the alert and the file only when logging is on. Otherwise
        // the initial failure is dropped silently.
        if (AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val text = context.getString(R.string.wp_google_fit_initial_fail_debug_message, e.toString())
            NotificationUtil.showHealthLinksAlert(context, text, orgID)
            appendToLogFile(context, text)
        }
    }

    /**
     * Logs a Google Fit sign in failure, or shows a toast when health data logging is off
     */
    @JvmStatic
    fun logGoogleFitSignInFail(context: Context?, orgID: String, e: Exception) {
        if (context == null) {
            return
        }
        if (AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val text = context.getString(R.string.wp_google_fit_sign_in_fail_debug_message, e.toString())
            NotificationUtil.showHealthLinksAlert(context, text, orgID)
            appendToLogFile(context, text)
        } else {
            // With logging off, this and the reauthentication path are the only ones that still
            // give the user feedback.
            Toast.makeText(
                context,
                R.string.wp_google_fit_sign_in_fail_message,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Logs sync errors
     */
    @JvmStatic
    fun logSyncError(context: Context?, rowType: Int, e: Exception, orgID: String) {
        if (context == null) {
            return
        }
        if (AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            // HealthConnectMapper turns the numeric row type into a display name. That name fills
            // the first placeholder, ahead of the exception text and the source name.
            val text = context.getString(
                R.string.wp_health_data_sync_error_debug_message,
                HealthConnectMapper.getRowName(rowType, context),
                e.toString(),
                resolveSourceName(context)
            )
            NotificationUtil.showHealthLinksAlert(context, text, orgID)
            appendToLogFile(context, text)
        }
    }

    /**
     * Logs sync with invalid data
     */
    @JvmStatic
    fun logSyncInvalidData(context: Context, orgID: String) {
        if (AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val text = context.getString(R.string.wp_health_data_sync_invalid_data_debug_message, resolveSourceName(context))
            NotificationUtil.showHealthLinksAlert(context, text, orgID)
            appendToLogFile(context, text)
        }
    }

    /**
     * Logs partial sync success
     */
    @JvmStatic
    fun logSyncPartialSuccess(context: Context, orgID: String) {
        if (AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val text = context.getString(R.string.wp_health_data_sync_partial_success_debug_message, resolveSourceName(context))
            NotificationUtil.showHealthLinksAlert(context, text, orgID)
            appendToLogFile(context, text)
        }
    }

    /**
     * Logs sync success with no data
     */
    @JvmStatic
    fun logSyncSuccessNoData(context: Context?, orgID: String) {
        // A null context returns here, before the preference is read.
        if (context == null) {
            return
        }
        if (AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val text = context.getString(R.string.wp_health_data_sync_success_no_data_debug_message, resolveSourceName(context))
            NotificationUtil.showHealthLinksAlert(context, text, orgID)
            appendToLogFile(context, text)
        }
    }

    /**
     * Logs sync success with data
     */
    @JvmStatic
    fun logSyncSuccessWithData(context: Context, orgID: String) {
        if (AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val text = context.getString(R.string.wp_health_data_sync_success_with_data_debug_message, resolveSourceName(context))
            NotificationUtil.showHealthLinksAlert(context, text, orgID)
            appendToLogFile(context, text)
        }
    }

    /**
     * Removes user Google Fit authorization
     */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun signOutOfGoogleFit(context: Context) {
        // Options are built from DEFAULT_SIGN_IN each time. The Task returned by signOut is not
        // awaited, so sign-out may finish after this method returns.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()
        val mGoogleSignInClient = GoogleSignIn.getClient(context, gso)
        mGoogleSignInClient.signOut()
    }

    /**
     * Shows a toast, when health data logging is on, that saving the Google Fit access token to storage failed
     */
    @JvmStatic
    fun logAccessTokenWriteFailure(context: Context) {
        if (AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            // The message is a fixed English string rather than a resource. It appears only when
            // logging is on and is not written to the log file.
            ToastUtil.makeToastFromCharSequence(context, "Failed to write Google Fit Access Token to Storage.", Toast.LENGTH_SHORT)
        }
    }

    /**
     * Appends log entry with timestamp to file
     */
    @JvmStatic
    fun appendToLogFile(context: Context, message: String) {
        val logFile: File
        // The file name depends on whether Health Connect is enabled at the moment of writing.
        // Entries made before and after a switch therefore land in different files.
        val fileName = if (HealthConnectFlowsheetHelper.isHealthConnectEnabled(context)) {
            "HealthConnectLogs.txt"
        } else {
            "GoogleFitLogs.txt"
        }

        val dir: File = FileUtil.FileType.MYCHART_EXTERNAL_PERMANENT.getPath(context)
        logFile = File(dir, fileName)
        // The directory is created before the stream opens, because FileOutputStream cannot create
        // missing parent directories. The false result returned when the directory already exists
        // is ignored.
        dir.mkdirs()

        // Get a printer friendly timestamp from the DateUtil
        val date: Calendar = Calendar.getInstance()
        // The timestamp uses the device's current time zone. Entries written across a zone change
        // are therefore not directly comparable.
        val timeStamp: String = DateUtil.getDateTimeString(
            date.time,
            DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES_SECONDS,
            date.timeZone
        )

        // Passing true to FileOutputStream appends rather than truncates. Each call opens and
        // closes the file, and use closes it even when a write throws. An IOException propagates
        // to the calling log method, which has already shown its alert by then.
        BufferedWriter(OutputStreamWriter(FileOutputStream(logFile, true), Charsets.UTF_8)).use {
            // Each entry is written as "timestamp : message" followed by the platform line
            // separator.
            it.write("$timeStamp : $message")
            it.newLine()
        }
    }
}

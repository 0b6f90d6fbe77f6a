/*
 * Mixes stream, Base64, image and view helpers with the steps of logging out. The logout steps
 * share process-wide state in static flags. logout sets logoutPending so a second request is
 * ignored until finishLogout clears it, and isEnabled reads the same flag to hide session-only
 * controls meanwhile. logoutOnServer reads the current user index from Session, so it has to run
 * before clearSessionData empties Session.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebService;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuditLogBuffer;
import epic.mychart.android.library.general.AuditLogEntry;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.LogoutManager;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.logout.LogoutRequestBuilder;
import epic.mychart.android.library.timer.IdleTimeoutManager;
import epic.mychart.android.library.timer.SessionIdleTimer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Helpers for streams and encoded data, and for the steps of logging out.
 */
public final class StreamUtils {

    /**
     * Set by logout and cleared at the start of finishLogout. While it is true, logout returns at
     * once and isEnabled is false.
     */
    private static boolean logoutPending = false;
    private static boolean externalLogout = false;

    private StreamUtils() {
    }

    /**
     * Closes the given stream, ignoring a null stream and any error.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException from close is dropped; other exceptions still propagate.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * @return The first length bytes as Base64 text.
     */
    public static String encodeBytes(byte[] bytes, int length) {
        return encodeByteRange(bytes, length, 0);
    }

    /**
     * @return The length bytes starting at offset as Base64 text.
     */
    public static String encodeByteRange(byte[] bytes, int length, int offset) {
        // The argument order differs between the two calls: this method takes length before
        // offset, while Base64.encodeToString takes offset before length. So encodeByteRange(b, 3,
        // 2) encodes b[2], b[3] and b[4]. NO_WRAP keeps the output on one line.
        return Base64.encodeToString(bytes, offset, length, Base64.NO_WRAP);
    }

    /**
     * @return The bytes of the given Base64 text, or null if there is no text.
     */
    public static byte[] parseByteData(String base64) {
        // DEFAULT decoding also accepts text with line breaks. Malformed text makes Base64.decode
        // throw IllegalArgumentException.
        return base64 == null ? null : Base64.decode(base64, Base64.DEFAULT);
    }

    public static byte[] toByteArray(String base64) {
        return parseByteData(base64);
    }

    public static String getUserAgent() {
        return UserAgentProvider.getInstance().getUserAgent();
    }

    /**
     * Adds the entry to the session's audit log, which sends it to the server.
     */
    public static void addAuditLogEntry(AuditLogEntry entry) {
        // When Session has no audit log, the entry is dropped without error.
        AuditLogBuffer auditLog = Session.getAuditLog();
        if (auditLog != null) {
            auditLog.addEntry(entry);
        }
    }

    public static void handleDownloadedFile(String documentId) {
        // Records a Get of type ViewDocument for the given document id.
        addAuditLogEntry(new AuditLogEntry(AuditUtil.LogType.ViewDocument, AuditUtil.CommandActionType.Get, documentId));
    }

    //region Preference keys of the current user
    public static String getArrivalSettingKey() {
        // Each setting key starts with the session key, so each user's values are stored apart. A
        // session key K gives K + "AppointmentArrivalSetting".
        return AppPreferences.getSessionKey() + "AppointmentArrivalSetting";
    }

    public static String getArrivalSettingKeyLegacy() {
        return AppPreferences.getSessionKey() + "AppointmentArrivalSettingLegacy";
    }

    public static String getLocationSettingKey() {
        return AppPreferences.getSessionKey() + "AppointmentLocationSetting";
    }

    public static String getLocationSettingKeyLegacy() {
        return AppPreferences.getSessionKey() + "AppointmentLocationSettingLegacy";
    }

    public static String getPhotoKey(String accountId) {
        // This key is built from the custom strings key and the account id joined by
        // "^PatientPhoto^", not from the session key like the keys above.
        return CustomStrings.getCurrentKey() + "^PatientPhoto^" + accountId;
    }
    //endregion

    //region Images
    public static Bitmap loadBitmap(Context context, Uri uri) {
        InputStream stream = null;
        try {
            // Any failure to open or decode returns null, and decodeStream itself returns null for
            // data that isn't an image. The finally block closes the stream on every path; after a
            // failed open the stream is still null, which closeQuietly ignores.
            stream = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(stream);
        } catch (Exception ex) {
            return null;
        } finally {
            closeQuietly(stream);
        }
    }

    public static Bitmap loadImageBitmap(Context context, String filePath) {
        // BitmapFactory.decodeFile returns null when the file can't be read or decoded.
        return BitmapFactory.decodeFile(filePath);
    }

    public static Bitmap loadVideoThumbnail(String filePath) {
        // MINI_KIND asks for the smaller thumbnail size. The result is null when no frame can be
        // read.
        return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
    }
    //endregion

    /**
     * Shows the text, or hides the view when there is none.
     */
    public static void setTextAndVisibility(TextView view, CharSequence text) {
        view.setText(text);
        // GONE rather than INVISIBLE, so an empty field also gives up its layout space.
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * @return The name of the organization the patient's access belongs to.
     */
    public static String getOrganizationName(Context context, PatientAccess patientAccess) {
        String name = Session.getOrganizationName();
        // Falls back to the application's name when Session has no organization name or an empty
        // one.
        return StringValidator.isEmpty(name) ? MyChartManager.getApplicationName(context) : name;
    }

    //region Logout
    public static boolean isLoggedIn() {
        return Session.isAuthenticated();
    }

    /**
     * Whether the session can be used: logged in and no logout under way. Screens leave out
     * session-only controls (such as the period tabs of a flowsheet row) otherwise.
     */
    public static boolean isEnabled() {
        return isLoggedIn() && !logoutPending;
    }

    public static void setLogoutPending(boolean pending) {
        logoutPending = pending;
    }

    public static void setExternalLogout(boolean external) {
        externalLogout = external;
    }

    /**
     * Starts the logout workflow, unless one is already under way.
     */
    public static void logout(Context context, boolean suppressPrompt, boolean keepSession) {
        // Only a call made while no logout is pending reaches LogoutManager. Later calls are
        // dropped until finishLogout resets the flag.
        if (logoutPending) {
            return;
        }
        setLogoutPending(true);
        // The flag is set before starting, so any code run from startLogout already sees
        // isEnabled() as false, and a nested logout call returns at once.
        new LogoutManager().startLogout(context, suppressPrompt, keepSession, null, false, false);
    }

    /**
     * Tells the server that the user logs out.
     */
    public static void logoutOnServer() {
        try {
            // The request carries the current time, formatted in the server's date format.
            String request = new LogoutRequestBuilder(DateUtil.formatDateType(null, new Date(), DateUtil.DateFormatType.SERVER)).build();
            // The caller drops the session right after: the post takes the session's ticket along now.
            WebService.getExecutor().execute(new MyChartHttpClient("post")
                    .postToServiceLater("logout", request, Session.getCurrentUserIndex(), CustomAsyncTask.Namespace.MyChart_2018_Service));
        } catch (IOException ignored) {
            // The session ends on this device either way.
        }
    }

    /**
     * Drops the logged-in user's session on this device.
     */
    public static void clearSessionData(Context context) {
        // Both idle timers are stopped before the values are cleared, so neither can fire against
        // a cleared session.
        IdleTimeoutManager.stopTimer();
        SessionIdleTimer.cancelTimer();
        Session.clearValues();
    }

    /**
     * Ends the logout: clears the session unless it is kept, and unless the prompt is suppressed,
     * returns to the start of the app, telling the user why when asked to. A logout for being idle
     * (its prompt suppressed) shows the screen the app launches when the user times out.
     */
    public static void finishLogout(Context context, boolean suppressPrompt, boolean keepSession, String reason,
                                    boolean showAlert, boolean clearData) {
        // The flag is cleared first, even when context is null, so a later logout can start again.
        setLogoutPending(false);
        if (context == null) {
            return;
        }
        // clearData forces clearing even when keepSession asks to keep the session. The session is
        // kept only when keepSession is true and clearData is false.
        if (!keepSession || clearData) {
            clearSessionData(context);
        }
        // suppressPrompt false opens the launch intent. suppressPrompt true with the idle time
        // elapsed opens the idle-timeout class, if one is returned. In every other case no screen
        // is started.
        Class<?> timedOut = suppressPrompt && IdleTimeoutManager.isTimeoutElapsed() ? MyChartManager.getIdleTimeoutActivityClassInternal() : null;
        if (!suppressPrompt || timedOut != null) {
            Intent intent = timedOut != null ? new Intent(context, timedOut) : MyChartManager.getLaunchIntent(context);
            if (intent != null) {
                // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK removes
                // the existing screens from the back stack, so Back can't return to them.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        }
        // The toast depends only on showAlert and a non-empty reason, whether or not a screen was
        // started above.
        if (showAlert && !StringValidator.isEmpty(reason)) {
            Toast.makeText(context, reason, Toast.LENGTH_LONG).show();
        }
    }
    //endregion
}

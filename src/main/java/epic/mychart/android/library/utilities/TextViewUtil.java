/*
 * Static helpers for screens; most methods forward one call to StreamUtils, Session or the timers,
 * and several are alternate names for the same helper. Phone, map, link, store and navigation
 * launches go through the private startActivity, which returns false instead of throwing when no
 * app handles the intent. The launchFeatureIntent overloads and their aliases funnel into the
 * eight-argument form, which starts the intent, falls back to a store page, tells a listening
 * activity and may finish it. The class holds no fields; session and audit state lives in the
 * classes it forwards to.
 */
package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager;
import com.brivitra.patientengagement.core.utilities.AuditUtil;

import epic.mychart.android.library.customactivities.TitledWebViewActivity;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuditLogEntry;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.general.PatientDisplayNames;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.timer.IdleTimeoutManager;
import epic.mychart.android.library.timer.SessionIdleTimer;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers the screens share: filling in text views, starting phone calls, maps, links and
 * features, and the session and audit steps they take.
 */
public final class TextViewUtil {

    private TextViewUtil() {
    }

    //region Text views
    public static void setText(TextView view, CharSequence text) {
        view.setText(text);
    }

    /**
     * Shows the text, or hides the view when there is none.
     */
    public static void setTextOrHide(TextView view, CharSequence text) {
        // The show-or-hide rule lives in StreamUtils.setTextAndVisibility, so applyText,
        // setLabelText and UiUtil.setTextOrHide all behave exactly like this method.
        StreamUtils.setTextAndVisibility(view, text);
    }

    public static void applyText(TextView view, CharSequence text) {
        setTextOrHide(view, text);
    }

    public static void setLabelText(TextView view, CharSequence text) {
        setTextOrHide(view, text);
    }

    /**
     * Shows the label when there is a value, or hides the view when there is none.
     */
    public static void setLabelOrHide(TextView view, String value, CharSequence label) {
        // An empty value replaces the label with null, so the view hides even when a label is
        // given: value "" with label "Allergies" hides the view, while value "Peanuts" shows
        // "Allergies".
        setTextOrHide(view, StringValidator.isEmpty(value) ? null : label);
    }

    /**
     * Shows the text in the card's text view, or hides the whole card when there is no text.
     */
    public static void setCardTextOrHide(View card, TextView view, CharSequence text) {
        // Null and zero-length text both count as no text; the text view is set in either case, so
        // it already holds the current text if the card is shown later.
        boolean hasText = text != null && text.length() > 0;
        view.setText(text);
        // GONE, unlike INVISIBLE, removes the card from layout so it takes no space.
        card.setVisibility(hasText ? View.VISIBLE : View.GONE);
    }

    /**
     * @return The names of the categories, for display in a list.
     */
    public static List<String> toDisplayList(List<Category> categories) {
        // Builds a new list with the same order and size as the categories; a null list throws
        // NullPointerException at the loop.
        List<String> names = new ArrayList<>();
        for (Category category : categories) {
            names.add(category.getName());
        }
        return names;
    }

    public static String getCountryName(String countryCode) {
        // An empty language with the code as country makes a country-only locale, whose name comes
        // out in the device's default language: "DE" gives "Germany" under an English default.
        return new Locale("", countryCode).getDisplayCountry();
    }

    /**
     * @return The flag image of the country (wp_flag_ and the lower-case country code), or 0 if
     * there is none.
     */
    public static int getCountryFlagResource(String countryCode) {
        Context context = MyChartManager.applicationContext;
        // Locale.US keeps lower-casing independent of the device language, so "IT" always becomes
        // wp_flag_it; getIdentifier looks that name up among this package's drawables at run time.
        // A null code throws NullPointerException.
        return context.getResources().getIdentifier("wp_flag_" + countryCode.toLowerCase(Locale.US), "drawable", context.getPackageName());
    }
    //endregion

    //region Patients
    public static boolean isProxyPatient(PatientAccess patient) {
        // A null patient is never a proxy; otherwise Session decides from the patient's index.
        return patient != null && Session.isProxyIndex(patient.getPatientIndex());
    }

    /**
     * @return Whether texts about the patient name the patient: when the user can see more than
     * one patient.
     */
    public static boolean shouldShowPatientName(PatientAccess patient) {
        // The patient is only null-checked; the answer rests on how many patients the session
        // grants, so a count of 1 gives false and 2 or more give true.
        return patient != null && Session.getPatientAccessCount() > 1;
    }

    public static String getPatientName(Context context, PatientAccess patient) {
        return PatientDisplayNames.getDisplayName(patient);
    }

    public static String getRefusalText(Context context, PatientAccess patient) {
        return PatientDisplayNames.getRefusalText(context, patient, false);
    }

    public static Bitmap getPatientPhoto(Context context, int patientIndex) {
        return Session.getPatientPhoto(context, patientIndex);
    }

    public static Bitmap loadBitmap(Context context, Uri uri) {
        return StreamUtils.loadBitmap(context, uri);
    }
    //endregion

    //region Phone, maps and links
    public static void dialPhone(Activity activity, String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in and places no call, so the three
        // aliases below only dial too; Uri.encode escapes spaces and plus signs so the tel: URI
        // parses.
        startActivity(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phoneNumber))));
    }

    public static void dialPhoneNumber(Activity activity, String phoneNumber) {
        dialPhone(activity, phoneNumber);
    }

    public static void callPhone(Activity activity, String phoneNumber) {
        dialPhone(activity, phoneNumber);
    }

    public static void makePhoneCall(Activity activity, String phoneNumber) {
        dialPhone(activity, phoneNumber);
    }

    /**
     * Opens the maps app at the address.
     */
    public static void openDirections(Activity activity, String address, View view) {
        // A geo:0,0 URI with a q parameter makes the maps app search for the encoded address
        // rather than show fixed coordinates.
        startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
    }

    /**
     * Opens the maps app at the coordinates, labeled with the name.
     */
    public static void openMapLocation(Activity activity, String name, String address, double latitude, double longitude) {
        // The query repeats the coordinates and appends a given name in parentheses as the pin
        // label: 40.5, -74.0 and "Clinic" give 40.5,-74.0(Clinic) before encoding.
        String query = latitude + "," + longitude + (StringValidator.isEmpty(name) ? "" : "(" + name + ")");
        startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude + "?q=" + Uri.encode(query))));
    }

    public static void openLink(Activity activity, String url) {
        // The URL passes through UrlUtil.ensureHttpPrefix before parsing; with no app to open it,
        // nothing happens.
        startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(UrlUtil.ensureHttpPrefix(url))));
    }

    public static void launchPlayStore(Activity activity) {
        // The market URI names this app's own package; without a store app the request is dropped
        // quietly.
        startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    /**
     * Only ActivityNotFoundException is caught and turned into false; any other exception from
     * startActivity still propagates to the caller.
     */
    private static boolean startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
            return false;
        }
    }
    //endregion

    //region Features and other apps
    public static Intent createAppLaunchIntent(Context context, String packageName, String className) {
        // The explicit component targets one activity by package and class, and
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(packageName, className));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * @return The launch intent of the installed app with the package, or null if it is not installed.
     */
    public static Intent resolvePackageIntent(Context context, String packageName, String className) {
        // With a class name, the intent is built without asking the package manager and is never
        // null; only the package-only path can yield null.
        if (!StringValidator.isEmpty(className)) {
            return createAppLaunchIntent(context, packageName, className);
        }
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public static boolean launchFeatureIntent(Activity activity, Intent intent, String title, boolean finishAfterLaunch,
                                              int requestCode, CustomFeature.WPFeatureType featureType) {
        // The short forms pass notifyListener false and appStoreUrl null, so no listener is told
        // and no store page opens.
        return launchFeatureIntent(activity, intent, title, finishAfterLaunch, requestCode, featureType, false, null);
    }

    public static boolean launchFeatureIntent(Activity activity, Intent intent, String title, boolean finishAfterLaunch,
                                              int requestCode, CustomFeature.WPFeatureType featureType, boolean notifyListener) {
        return launchFeatureIntent(activity, intent, title, finishAfterLaunch, requestCode, featureType, notifyListener, null);
    }

    /**
     * Starts the feature's activity. If no app handles it, the app store page is opened when one
     * is given. An activity that listens for feature results is told whether the feature launched.
     *
     * @return Whether the feature was launched.
     */
    public static boolean launchFeatureIntent(Activity activity, Intent intent, String title, boolean finishAfterLaunch,
                                              int requestCode, CustomFeature.WPFeatureType featureType,
                                              boolean notifyListener, String appStoreUrl) {
        boolean launched;
        try {
            // A positive requestCode sends the result back to the activity's onActivityResult
            // under that code; 0 or a negative code starts the feature with no result expected.
            if (requestCode > 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
            launched = true;
        } catch (ActivityNotFoundException ex) {
            launched = false;
            // The store page is tried only when a URL is given, and through startActivity, so a
            // missing store app is also ignored.
            if (!StringValidator.isEmpty(appStoreUrl)) {
                startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreUrl)));
            }
        }
        // The listener is told only when asked for and only if the activity implements the
        // interface; onFinished gets true when no store URL was given, and false when one was.
        if (notifyListener && activity instanceof CustomFeature.FeatureResultListener) {
            CustomFeature.FeatureResultListener listener = (CustomFeature.FeatureResultListener) activity;
            if (launched) {
                listener.onLaunched();
            } else {
                listener.onFinished(StringValidator.isEmpty(appStoreUrl));
            }
        }
        // The calling screen closes only after a successful start, so it stays open when nothing
        // could be launched.
        if (launched && finishAfterLaunch) {
            activity.finish();
        }
        return launched;
    }

    /**
     * launchAppUri, launchExternalIntent and launchIntent are alternate names; the last two use
     * the six-argument form and its defaults.
     */
    public static boolean launchAppUri(Activity activity, Intent intent, String title, boolean finishAfterLaunch, int requestCode,
                                       CustomFeature.WPFeatureType featureType, boolean notifyListener, String appStoreUrl) {
        return launchFeatureIntent(activity, intent, title, finishAfterLaunch, requestCode, featureType, notifyListener, appStoreUrl);
    }

    public static boolean launchExternalIntent(Activity activity, Intent intent, String title, boolean finishAfterLaunch, int requestCode,
                                               CustomFeature.WPFeatureType featureType) {
        return launchFeatureIntent(activity, intent, title, finishAfterLaunch, requestCode, featureType);
    }

    public static boolean launchIntent(Activity activity, Intent intent, String title, boolean finishAfterLaunch, int requestCode,
                                       CustomFeature.WPFeatureType featureType) {
        return launchFeatureIntent(activity, intent, title, finishAfterLaunch, requestCode, featureType);
    }

    /**
     * Shows the organization's MyChart at the web page of the path. With no path, the app goes back
     * to its start: the user is logged out (the home page's and web pages' Log Out call it so).
     */
    public static void navigateTo(Context context, boolean unused1, boolean unused2, String path, boolean isSsoUrl, boolean isWebButton) {
        // A null or empty path logs out with both flags false and starts nothing.
        if (StringValidator.isEmpty(path)) {
            StreamUtils.logout(context, false, false);
            return;
        }
        WebServer server = Session.getWebServer();
        Intent intent;
        if (server != null) {
            // The server URL and path are joined as they are, so any slash between them must
            // already be in one of them; the title argument is null.
            intent = TitledWebViewActivity.createIntent(context, server.getUrl() + path, null);
        } else {
            // With no web server in the session, the main activity is started instead of a web
            // page.
            intent = MyChartManager.getMainActivityIntentInternal(context);
        }
        if (intent != null) {
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
            // an activity, such as the application context.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // A null intent from either branch skips the launch.
            startActivity(context, intent);
        }
    }

    /**
     * Keeps other apps and screenshots from capturing the screen unless they are allowed.
     */
    public static void setScreenshotEnabled(Activity activity, boolean enabled) {
        // FLAG_SECURE keeps the window out of screenshots, screen recordings and the recent-apps
        // preview; clearing it allows them again.
        if (enabled) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
    //endregion

    //region Session
    public static boolean isLoggedIn() {
        return StreamUtils.isLoggedIn();
    }

    /**
     * @return Whether a user's session is there to serve requests and features.
     */
    public static boolean isFeatureEnabled() {
        // shouldUseCustomFeatures and canSendRequest return this same test, so all three change
        // together.
        return Session.getSessionTicket() != null;
    }

    public static boolean shouldUseCustomFeatures() {
        return isFeatureEnabled();
    }

    public static boolean canSendRequest() {
        return isFeatureEnabled();
    }

    public static boolean isGoalsEnabled() {
        return Session.isCurrentAccount("GOALSREVIEW");
    }

    public static boolean isSAMLLogoutComplete() {
        // Returns true once SamlSessionManager reports no session left to clear.
        return !SamlSessionManager.hasSessionToClear();
    }

    public static void logout(Activity activity, boolean suppressPrompt, boolean keepSession) {
        StreamUtils.logout(activity, suppressPrompt, keepSession);
    }

    /**
     * The user is back from a logout that ended in the browser (the organization's sign-out page): the logout state is
     * cleared and, as a logout does, the app returns to its start.
     */
    public static void clearLogoutState() {
        // Both logout flags are reset before finishLogout runs, and it gets the application
        // context because no activity is at hand here.
        StreamUtils.setLogoutPending(false);
        StreamUtils.setExternalLogout(false);
        StreamUtils.finishLogout(MyChartManager.applicationContext, false, false, null, false, false);
    }

    /**
     * Stops the session's timers once its values are cleared.
     */
    public static void onSessionCleared(Context context) {
        // Both the idle timeout and the session idle timer are stopped, so neither can fire for a
        // session whose values are gone.
        IdleTimeoutManager.stopTimer();
        SessionIdleTimer.cancelTimer();
    }

    /**
     * The user declined the terms and conditions, so the login is dropped.
     */
    public static void onTermsDeclined() {
        Session.clearUser();
    }

    /**
     * Restarts the idle countdown of a session that comes back to the front.
     */
    public static void refreshSession(Activity activity) {
        // Only IdleTimeoutManager is reset; SessionIdleTimer keeps its current state.
        IdleTimeoutManager.resetTimer();
    }

    public static String getBiometricEnabledKey() {
        // The session key is the prefix, so each session key gets its own flag: a session key abc
        // gives abcBiometricEnabled.
        return AppPreferences.getSessionKey() + "BiometricEnabled";
    }
    //endregion

    //region Audit
    public static void logAudit(AuditLogEntry entry) {
        // logAudit and logAuditEntry both hand the entry to StreamUtils unchanged.
        StreamUtils.addAuditLogEntry(entry);
    }

    public static void logAuditEntry(AuditLogEntry entry) {
        StreamUtils.addAuditLogEntry(entry);
    }

    public static void reportDocumentViewed(String documentId) {
        // A viewed document is logged as ViewDocument with a Get action and keyed by its ID;
        // onFileOpened logs ViewScan instead.
        logAudit(new AuditLogEntry(AuditUtil.LogType.ViewDocument, AuditUtil.CommandActionType.Get, documentId));
    }

    public static void reportDocumentDownloaded(String documentId) {
        // Downloads build no entry here; StreamUtils.handleDownloadedFile takes the ID, as
        // onFileDownloaded does.
        StreamUtils.handleDownloadedFile(documentId);
    }

    public static void onFileOpened(String documentId) {
        logAudit(new AuditLogEntry(AuditUtil.LogType.ViewScan, AuditUtil.CommandActionType.Get, documentId));
    }

    public static void onFileDownloaded(String documentId) {
        StreamUtils.handleDownloadedFile(documentId);
    }
    //endregion

    //region Data
    public static byte[] toBytes(String base64) {
        // toBytes, toByteArray and decodeBase64 all parse through StreamUtils.parseByteData.
        return StreamUtils.parseByteData(base64);
    }

    public static byte[] toByteArray(String base64) {
        return StreamUtils.parseByteData(base64);
    }

    public static byte[] decodeBase64(String base64) {
        return StreamUtils.parseByteData(base64);
    }

    public static String encodeBytes(byte[] bytes, int length) {
        return StreamUtils.encodeBytes(bytes, length);
    }

    public static void closeQuietly(Closeable closeable) {
        StreamUtils.closeQuietly(closeable);
    }

    /**
     * Writes the image to a file in the app's cache.
     *
     * @return The file's Uri, or null if it could not be written.
     */
    public static Uri createImageUri(Context context, byte[] data) {
        // Null data returns null before any file is made; an empty array still writes an empty
        // file and returns its Uri.
        if (data == null) {
            return null;
        }
        FileOutputStream stream = null;
        try {
            // createTempFile puts a unique part between the image prefix and the .img suffix, so
            // each call makes a new file in the cache directory and none is overwritten.
            File file = File.createTempFile("image", ".img", context.getCacheDir());
            stream = new FileOutputStream(file);
            stream.write(data);
            return Uri.fromFile(file);
        } catch (IOException ex) {
            // A failed create or write returns null.
            return null;
        } finally {
            // The stream is closed on every path; on success this runs after the Uri has been
            // computed.
            StreamUtils.closeQuietly(stream);
        }
    }
    //endregion
}

/*
 * Loads the organization list, reporting a stored copy first and then whatever the network
 * returns. The latest good copy is kept both in a static field and in a file in the app's files
 * directory. loadPhonebook is the entry point. getCachedOrStored fills the static field from the
 * file when memory is empty, getPhonebookUrl picks the address, and onPhonebookReceived reads the
 * answer and uses parse, store and clear on it. A stored DateUpdated value goes along with the
 * file and is sent back so that the server can answer whether the copy is still valid.
 */
package epic.mychart.android.library.prelogin.phonebook;

import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.prelogin.WebServerPreferences;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ResponseHandler;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Loads the phonebook, the list of organizations the app can log in to, and keeps the last one
 * loaded, in memory and in a file for when the device is offline.
 * <p>
 * The phonebook comes from the custom organization list of the preferences: the custom server URL
 * when it names an .xml phonebook, or else the custom phone book URL. The answer is either the
 * phonebook XML itself (an ArrayOfWebserver) or a {@link GetPhonebookResponse} holding it.
 */
public final class PhonebookCache {

    /**
     * Receives the phonebook. A cached phonebook may come first, followed by the one just loaded.
     */
    public interface PhonebookCallback {
        /**
         * May be called twice in one load: once with isCached true for the stored copy, and once
         * with false when the network answer holds a phonebook.
         */
        void onPhonebookLoaded(ServerList<WebServer> phonebook, boolean isCached);

        /**
         * A network error reaches this only when no stored copy was reported. An answer that holds
         * no phonebook is reported here even after a cached copy was delivered.
         */
        void onPhonebookFailed(ServerResponse error);
    }

    /**
     * Receives the organizations of the phonebook; isOffline is set for the stored phonebook.
     */
    public interface Listener {
        void onServersLoaded(ServerList<WebServer> servers, boolean isOffline);

        void onError(ServerResponse error);
    }

    /**
     * Resolved against Context.getFilesDir() in getCacheFile.
     */
    private static final String CACHE_FILE = "phonebook_cache.xml";
    /**
     * Preference key for the server's DateUpdated value. It is sent back as a query parameter on
     * the next load, but only when a cached copy exists.
     */
    private static final String KEY_DATE_UPDATED = ".prelogin.phonebook.PhonebookCache#KEY_DATE_UPDATED";
    /** Milliseconds, as CustomAsyncTask hands the value on. */
    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * Shared by all callers. It is set by onPhonebookReceived and getCachedOrStored, and reset to
     * null by clear.
     */
    private static ServerList<WebServer> cachedServerInfo;

    private PhonebookCache() {
    }

    /**
     * @return The phonebook loaded last, or null if none has been loaded yet.
     */
    @Nullable
    public static ServerList<WebServer> getCachedServerInfo() {
        return cachedServerInfo;
    }

    /**
     * Loads the phonebook. The stored phonebook, if any, is reported first as cached.
     */
    public static void loadPhonebook(Context context, final PhonebookCallback callback) {
        // The response handler holds only the application context, never the caller's context.
        final Context appContext = context.getApplicationContext();
        final ServerList<WebServer> cached = getCachedOrStored(appContext);
        if (cached != null) {
            // The stored copy is reported before any request is made, so something can be shown
            // while the device is offline.
            callback.onPhonebookLoaded(cached, true);
        }

        String url = getPhonebookUrl();
        if (StringUtils.isBlank(url)) {
            // With no URL and no stored copy, the caller gets an empty ServerResponse as the
            // failure. With a stored copy, the caller just keeps the cached one.
            if (cached == null) {
                callback.onPhonebookFailed(new ServerResponse());
            }
            return;
        }

        String dateUpdated = AppPreferences.getString(KEY_DATE_UPDATED, "");
        // A URL without "?" gets "?DateUpdated=..." appended; one that already has a query gets
        // "&DateUpdated=...". The value is URI-encoded.
        if (cached != null && !StringUtils.isBlank(dateUpdated)) {
            url += (url.contains("?") ? "&" : "?") + "DateUpdated=" + android.net.Uri.encode(dateUpdated);
        }

        new CustomAsyncTask<Object>(new ResponseHandler<Object>() {
            @Override
            public void onResponse(Object response) {
                // The response is turned into text with String.valueOf, so both XML and JSON
                // bodies go through onPhonebookReceived.
                ServerList<WebServer> phonebook = onPhonebookReceived(appContext, String.valueOf(response));
                if (phonebook != null) {
                    callback.onPhonebookLoaded(phonebook, false);
                } else {
                    callback.onPhonebookFailed(new ServerResponse());
                }
            }

            @Override
            public void onError(ServerResponse response) {
                // An error after a cached copy was already reported is dropped, which leaves the
                // caller on the cached phonebook.
                if (cached == null) {
                    callback.onPhonebookFailed(response);
                }
            }
        }).getUrlWithTimeout(url, TIMEOUT_MILLIS);
    }

    /**
     * Loads the organizations of the phonebook.
     */
    public static void loadServers(Context context, final Listener listener) {
        // isCached maps one to one onto the listener's isOffline flag, so listeners see the same
        // two-step sequence.
        loadPhonebook(context, new PhonebookCallback() {
            @Override
            public void onPhonebookLoaded(ServerList<WebServer> phonebook, boolean isCached) {
                listener.onServersLoaded(phonebook, isCached);
            }

            @Override
            public void onPhonebookFailed(ServerResponse error) {
                listener.onError(error);
            }
        });
    }

    /**
     * Records the organization of the current session among the saved organizations, so that it
     * is found again for its notifications.
     */
    public static void recordCurrentOrganization() {
        // Does nothing when the session has no server; otherwise only the server's org ID is
        // saved.
        WebServer server = Session.getServer();
        if (server != null) {
            WebServerPreferences.addWebServer(server.getOrgId());
        }
    }

    /**
     * @return The URL of the phonebook from the preferences, or null if none is set.
     */
    @Nullable
    static String getPhonebookUrl() {
        // For a custom server of the phonebook type, the custom server URL itself is the phonebook
        // address. It is returned as stored, and loadPhonebook checks it for blankness.
        if (WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
            return AppPreferences.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl);
        }
        // A null phone book key gives no URL, and so does a blank value. Surrounding spaces are
        // trimmed from the value.
        String phonebookUrl = MyChartManager.sPrefKeyPhoneBook == null ? null : AppPreferences.getDefaultString(MyChartManager.sPrefKeyPhoneBook);
        return StringUtils.isBlank(phonebookUrl) ? null : phonebookUrl.trim();
    }

    /**
     * Reads a phonebook answer, keeping the phonebook it holds.
     *
     * @return The phonebook to use, or null if the answer holds none.
     */
    @Nullable
    static ServerList<WebServer> onPhonebookReceived(Context context, String body) {
        String xml = body;
        // A body that starts with "{" after trimming is read as the JSON wrapper; anything else is
        // parsed directly as XML.
        if (body != null && body.trim().startsWith("{")) {
            GetPhonebookResponse response = GsonUtil.createGson().fromJson(body, GetPhonebookResponse.class);
            if (response == null) {
                return null;
            }
            // ClearCache wipes memory, the stored date and the file before the rest of the answer
            // is read. After that, CacheValid cannot reuse a copy, because memory is now empty.
            if (response.getClearCache()) {
                clear(context);
            }
            // A valid cache returns the copy in memory without touching the file or the stored
            // date.
            if (response.getCacheValid() && cachedServerInfo != null) {
                return cachedServerInfo;
            }
            xml = response.getArrayOfWebserverXml();
            // The new date is saved before the XML is parsed. An absent date is saved as an empty
            // string, which leaves the DateUpdated parameter off the next request.
            AppPreferences.putString(KEY_DATE_UPDATED, response.getDateUpdated() == null ? "" : response.getDateUpdated());
        }

        ServerList<WebServer> phonebook = parse(xml);
        // An answer with no web servers leaves the previous copy, in memory and in the file, in
        // place.
        if (phonebook == null) {
            return null;
        }
        cachedServerInfo = phonebook;
        // Memory is updated before the file is written, so a failed write still leaves this load's
        // phonebook in use.
        store(context, xml);
        return phonebook;
    }

    /**
     * @return The web servers of the phonebook XML, or null if it holds none.
     */
    @Nullable
    static ServerList<WebServer> parse(@Nullable String xml) {
        ServerList<WebServer> phonebook = XmlUtil.parseResult(xml, "Webserver", WebServer.class);
        // An empty list becomes null, so callers treat it the same as an unreadable answer.
        return phonebook.hasObjects() ? phonebook : null;
    }

    /**
     * Forgets the phonebook, in memory and in its file.
     */
    static void clear(Context context) {
        cachedServerInfo = null;
        AppPreferences.remove(KEY_DATE_UPDATED);
        // The result of delete is ignored.
        getCacheFile(context).delete();
    }

    @Nullable
    private static ServerList<WebServer> getCachedOrStored(Context context) {
        // The file is read only while memory is empty, so after the first load it is not read
        // again until clear runs.
        if (cachedServerInfo == null) {
            File file = getCacheFile(context);
            if (file.exists()) {
                try {
                    cachedServerInfo = parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    // A read failure leaves no cached copy, so loadPhonebook goes straight to the
                    // network.
                    cachedServerInfo = null;
                }
            }
        }
        return cachedServerInfo;
    }

    private static void store(Context context, String xml) {
        try {
            // Overwrites the whole file with the raw XML, the same text that getCachedOrStored
            // later passes to parse.
            Files.write(getCacheFile(context).toPath(), xml.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The phonebook is still kept in memory.
        }
    }

    private static File getCacheFile(Context context) {
        return new File(context.getFilesDir(), CACHE_FILE);
    }
}

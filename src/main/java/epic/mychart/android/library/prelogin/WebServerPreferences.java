package epic.mychart.android.library.prelogin;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.TextUtils2;

import java.util.List;

/**
 * Contains static methods for adding, reading, and saving webServers to preferences
 */
public final class WebServerPreferences {
    // Make this utility class private
    private WebServerPreferences() {}

    /**
     * Adds a WebServer to the list of previous servers
     *
     * If the same id is already in the list of servers, no change is made.
     *
     * @param webserver The WebServer to add.
     */
    static void addWebServerFromServer(WebServer webserver) {
        if (webserver != null) {
            addWebServer(webserver.getOrgId());
        }
    }

    /**
     * Add a webServer ID to previously logged in webservers
     */
    public static void addWebServer(String webServerId) {
         if (!TextUtils2.isNullOrEmpty(webServerId)) {
             String webservers = getWebServerPreference();
             // The ids are stored as one string with a "^" after each one, for example "A^B^". An
             // id that is already present is not added a second time.
             AppPreferences.putString("Preference_Webservers", !StringUtils.containsToken(webservers, "\\^", webServerId, true) ? webservers + webServerId + "^" : webservers);

             IMyChartRefComponentAPI myChartRefApi = (IMyChartRefComponentAPI)ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
             if (myChartRefApi != null) {
                 myChartRefApi.refreshWebServers();
             }

         }
    }

     /**
     * Returns a list of WebServer ids which have been saved
     */
    public static List<String> getWebServers() {
        String webServerIds = getWebServerPreference();
        // The stored value ends with "^", so what the split returns depends on how
        // StringUtils.split handles the trailing separator.
        List<String> webServerIdList = StringUtils.split(webServerIds, "^".charAt(0));
        return webServerIdList;
    }

    /**
     * Returns the saved WebServer ids as a single string
     */
    static String getWebServerPreference() {
        return AppPreferences.getString("Preference_Webservers", "");
    }

    /**
     * Save a list of WebServers to preferences.
     */
    public static void saveWebServers(List<WebServer> webservers) {
        // This replaces the whole stored list. An empty input clears it.
        StringBuilder newPrefs = new StringBuilder();
        for (WebServer webserver : webservers) {
            newPrefs.append(webserver.getOrgId());
            newPrefs.append('^');
        }
        AppPreferences.putString("Preference_Webservers", newPrefs.toString());

        IMyChartRefComponentAPI myChartRefApi = (IMyChartRefComponentAPI)ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefApi != null) {
            myChartRefApi.refreshWebServers();
        }
    }
}

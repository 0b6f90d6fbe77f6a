package epic.mychart.android.library.api.classes;

import android.content.Context;

import epic.mychart.android.library.prelogin.WebServer;

/***
 * Class for setting server parameters for the Web Portal API.
 */
public class WPAPIServer {

    /***
     * Sets the base URL override for testing
     * @param baseUrl base my chart url
     */
    public static void setInterconnectTestingUrl(String baseUrl){
        // Each override is handed straight to WebServer with no validation; null or blank values
        // are passed on unchanged.
        WebServer.setUrlOverride(baseUrl);
    }

    /***
     * Sets the organization Id override for testing
     * @param orgId organization Id
     */
    public static void setInterconnectTestingOrgId(String orgId) {
        WebServer.setOrgIdOverride(orgId);
    }

    /***
     * Sets the website name override for testing
     * @param websiteBaseUrl website name
     */
    public static void setInterconnectTestingWebsiteName(String websiteBaseUrl) {
        WebServer.setWebsiteNameOverride(websiteBaseUrl);
    }

    /***
     * Sets all the web parameters needed for testing
     * @param baseUrl baseUrl
     * @param orgId orgId
     * @param websiteBaseUrl websiteBaseUrl
     */
    public static void setInterconnectTestingOverrides(String baseUrl,String orgId,String websiteBaseUrl){
        // Applied in this fixed order through the single-value setters, so any behaviour added to
        // one setter applies here too.
        setInterconnectTestingUrl(baseUrl);
        setInterconnectTestingOrgId(orgId);
        setInterconnectTestingWebsiteName(websiteBaseUrl);
    }

    /***
     * Getter for the url for interconnect testing
     * @param context the context used to look up the url
     * @return the server url
     */
    public static String getInterconnectTestingUrl(Context context){
        // Reads the server URL WebServer resolves for this context, which may differ from the
        // override set above.
        return WebServer.getServerUrl(context);
    }

}

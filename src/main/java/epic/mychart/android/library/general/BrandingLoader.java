package epic.mychart.android.library.general;

import android.content.Context;
import android.os.AsyncTask;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.MyChartHttpClient;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Loads, parses, and applies branding from the server to the application.
 */
public class BrandingLoader {

    /**
     * Callback interface for asynchronously loading branding.
     */
    public interface BrandingCallback {
        void onBrandingLoaded(MyChartBrandingConfiguration config);
        void onBrandingFailed();
    }

    /**
     * Resets the shared call's state first so an earlier response is not read as this one's. A
     * malformed URL skips the request and yields null.
     */
    private static String fetchFromUrl(String server, String path, MyChartHttpClient wsCall) {
        wsCall.getState().reset();
        URL url = null;
        try {
            url = new URL(server + path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (url != null) {
            wsCall.openUrl(url, true);
        }
        ServerResponse state = wsCall.getState();
        String payload = state.getContent();
        // Failed or blank responses both return null, so callers cannot tell them apart.
        if (!state.isSuccess() || StringUtils.isBlank(payload)) {
            return null;
        } else {
            return payload;
        }
    }

    /** Same as {@link #loadAsync}. */
    public static void loadBranding(String myChartUrl, boolean runFromWebService, String localeId,
                                    boolean useSharedExecutor, BrandingCallback callback) {
        loadAsync(myChartUrl, runFromWebService, localeId, useSharedExecutor, callback);
    }

    /**
     * Loads branding asynchronously.  The callback will be called on the UI thread.
     *
     * @param myChartUrl        The base MyChart URL.
     * @param runFromWebService Whether or not the URL used is a web service URL. (Prelogin and
     *                          postlogin loading have different paths based on this.)
     * @param useSharedExecutor Whether the shared executor should be used - this is a global
     *                          application-wide thread pool.
     * @param callback          The callback type for delivering events.
     */
    public static void loadAsync(final String myChartUrl, final boolean runFromWebService,
                                 final String localeId,
                                 boolean useSharedExecutor,
                                 final BrandingCallback callback) {
        AsyncTask<String, Void, MyChartBrandingConfiguration> task = new AsyncTask<String, Void, MyChartBrandingConfiguration>() {
            @Override
            protected MyChartBrandingConfiguration doInBackground(String... params) {

                MyChartBrandingConfiguration config =
                        loadConfiguration(myChartUrl, runFromWebService, localeId);
                // Invalid configurations are reported as failure, not passed to onBrandingLoaded.
                if (config == null || !config.isValid()) {
                    return null;
                }
                return config;
            }

            @Override
            protected void onPostExecute(MyChartBrandingConfiguration config) {
                deliverResult(config);
            }

            private void deliverResult(MyChartBrandingConfiguration config) {
                // Called from inside the anonymous task, so super refers to AsyncTask's
                // onPostExecute.
                super.onPostExecute(config);
                if (config == null) {
                    callback.onBrandingFailed();
                } else {
                    callback.onBrandingLoaded(config);
                }
            }
        };
        // The shared executor runs alongside other web service tasks; execute() uses AsyncTask's
        // default executor.
        if (useSharedExecutor) {
            task.executeOnExecutor(WebService.getExecutor());
        } else {
            task.execute();
        }
    }

    /**
     * Loads a MyChart branding configuration for the given MyChart URL and runFromWebService boolean.
     * It attempts to load the assets for the given locale.  When not run from a web service and the
     * assets for the locale cannot be found, it falls back to en-US assets (and uses en-US in the
     * configuration).
     *
     * @param myChartUrl        The MyChart URL.
     * @param runFromWebService Whether or not we should use web service paths when loading assets.
     * @param locale            The BCP-47 locale identifier used when loading assets.
     * @return The MyChartBrandingConfiguration object that was constructed.
     */
    public static MyChartBrandingConfiguration loadConfiguration( final String myChartUrl,
                                                                  final boolean runFromWebService, String locale) {

        MyChartBrandingConfiguration brandingConfig = null;
        // One call object is reused for the paths request and the style fetch that follows it.
        MyChartHttpClient call = new MyChartHttpClient("POST");
        if (runFromWebService) {
            // Web service mode first asks the server for the locale's asset paths, then fetches
            // the style from the path it returned.
            call.postWithMap(MyChartBrandingConfiguration.BrandingPaths.getPathsUrl(myChartUrl, locale), "", null /* params */);
            ServerResponse state = call.getState();
            String payload = state.getContent();
            if (state.isSuccess() && !StringUtils.isBlank(payload)) {
                Gson gson = GsonUtil.createGson();
                try {
                    MyChartBrandingConfiguration.BrandingPaths pathsForLocale =
                            gson.fromJson(payload, MyChartBrandingConfiguration.BrandingPaths.class);
                    String xamlStyle = fetchFromUrl(myChartUrl, pathsForLocale.getStylePath(), call);
                    brandingConfig = new MyChartBrandingConfiguration(myChartUrl, locale,
                            pathsForLocale, xamlStyle);
                } catch (JsonSyntaxException | JsonIOException error) {
                    brandingConfig = new MyChartBrandingConfiguration(myChartUrl, locale, null,
                            null);
                }
            } else {
                brandingConfig = new MyChartBrandingConfiguration(myChartUrl, locale, null,
                        null);
            }
        } else {
            MyChartBrandingConfiguration.BrandingPaths paths = new MyChartBrandingConfiguration.BrandingPaths(locale);
            String templateUrl = paths.getStylePath();
            String xamlStyle = fetchFromUrl(myChartUrl, templateUrl, call);
            // Falls back to en-US only when the first style fetch came back blank and the locale
            // was not already en-US; the locale passed to the configuration changes with it.
            if (StringUtils.isBlank(xamlStyle) && !StringUtils.equalsNullSafe("en-US", locale)) {
                locale = "en-US";
                paths = new MyChartBrandingConfiguration.BrandingPaths("en-US");
                xamlStyle = fetchFromUrl(myChartUrl, paths.getStylePath(), call);
            }
            brandingConfig = new MyChartBrandingConfiguration(myChartUrl, locale, paths,
                    xamlStyle);
        }
        return brandingConfig;
    }

    /** Same as {@link #applyTheme}; the key is the locale passed to the web services. */
    public static void loadTheme(IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, boolean forceRefresh, String key,
                                 IAuthenticationComponentHostingApplication.IThemeListener listener) {
        applyTheme(phonebookEntry, forceRefresh, key, listener);
    }

    /**
     * Applies whatever branding can be pulled from the given IPhonebookEntry (and, if a web service,
     * the server at that URL).
     *
     * @param phonebookEntry      The phonebook entry whose branding is loaded.
     * @param runFromWebService Whether or not the URL used is a web service URL. (Prelogin and
     *                          postlogin loading have different paths based on this.)
     * @param listener          The listener for theme loading events.
     */
    public static void applyTheme(final IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, final boolean runFromWebService, final String localeId,
                                  final IAuthenticationComponentHostingApplication.IThemeListener listener){
        // The help text of the phonebook entry is used as the MyChart URL.
        BrandingLoader.loadAsync(phonebookEntry.getWebsiteBrandingUrl(), runFromWebService, localeId, true, new BrandingLoader.BrandingCallback() {
            @Override
            public void onBrandingLoaded(final MyChartBrandingConfiguration config) {
                // loadAsync never passes null to onBrandingLoaded; this check is defensive.
                if(config == null){
                    listener.onThemeFailed();
                }else {
                    // Only WebServer entries keep the loaded configuration.
                    if (phonebookEntry instanceof WebServer) {
                        ((WebServer) phonebookEntry).setBrandingConfiguration(config);
                    }
                    listener.onThemeLoaded(new IPETheme() {
                        @Override
                        public String getBackgroundImageUrl() {
                            return config.getBackgroundImageUrl();
                        }

                        @Override
                        public int getBrandedColor(Context context, BrandedColor brandedColor) {
                            return config.getBrandedColor(context, brandedColor);
                        }

                        @Override
                        public boolean shouldTurnOffToDoTheme(Context context) {
                            return false;
                        }
                    });
                }
            }

            @Override
            public void onBrandingFailed() {
                listener.onThemeFailed();
            }
        });
    }
}

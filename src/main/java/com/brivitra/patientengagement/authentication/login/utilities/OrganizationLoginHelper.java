package com.brivitra.patientengagement.authentication.login.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.login.models.Banner;
import com.brivitra.patientengagement.authentication.login.models.GetLoginInformationResponse;
import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile;
import com.brivitra.patientengagement.authentication.login.models.LoginTheme;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.models.configparser.Feature;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.List;

/**
 * Static helpers for org login branding, config loading, a per-language SharedPreferences cache
 * and the favorited server list.
 */
public class OrganizationLoginHelper {
    private static final String ORG_DATA_CACHE = "OrganizationLoginHelper.OrgCache";
    private static final String ORG_DATA_CACHE_KEY = "OrganizationLoginHelper.OrgCacheKey";

    public static final String PREF_WEBSERVERS = "Preference_Webservers";

    public static int getFadedColor(int color){
        // 68 out of 255 alpha, roughly 27% opacity.
        return getFadedColor(color, 68);
    }

    public static int getFadedColor(int color, int alpha) {
        return Color.argb(alpha,
                Color.red(color),
                Color.green(color),
                Color.blue(color));
    }

    /**
     * The favorites list is stored in the "_sys" preferences as '^'-separated org IDs.
     */
    public static int getFavoriteOrder(Context context, OrganizationLogin selectedOrg) {
        SharedPreferences prefs = context.getSharedPreferences("_sys", Context.MODE_PRIVATE);
        String webServers = prefs.getString(PREF_WEBSERVERS, "");
        return getFavoriteOrder(context, selectedOrg, webServers);
    }

    /**
     * Returns the org's index in the favorites list, 0 for orgs that are always favorited, or -1
     * when it is not a favorite.
     */
    public static int getFavoriteOrder(Context context, OrganizationLogin selectedOrg, String webServers) {
        List<String> servers = StringUtils.splitNonEmpty(webServers, '^');

        IApplicationComponentAPI currentApplicationAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (currentApplicationAPI != null && currentApplicationAPI.shouldSkipSplash()) {
            String onlyOrgId = currentApplicationAPI.getOrgId(context);
            // Throws if selectedOrg has a null org ID.
            if (selectedOrg.getOrgId().equals(onlyOrgId)) {
                return 0; //Always favorite the only org
            }
        }

        //Custom server orgs are only favorited when the application allows it.
        if (selectedOrg.getOrgId().equalsIgnoreCase("CUSTOMSERVERORGID")) {
            if (currentApplicationAPI != null && currentApplicationAPI.isCustomServerEnabled()) {
                return 0;
            }
            else {
                return -1;
            }
        }

        //Compare to the list stored in SharedPreferences
        for (int i = 0; i < servers.size(); i++) {
            // Blank entries still take up an index, so the order matches the stored list.
            if (!StringUtils.isBlank(servers.get(i))) {
                if (StringUtils.equalsNullSafe(servers.get(i), selectedOrg.getOrgId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public interface IOrganizationUpdateListener {
        void onOrgUpdated(OrganizationLogin result);
    }

    /**
     * Loads branding for a login presentation from the phonebook entry {@code bookEntry} and calls the listener {@code listener}
     * @param context Context
     * @param selectedLanguage The user's selected language
     * @param toLoad The OrganizationLogin whose branding field will be updated
     * @param bookEntry Phonebook entry from the current state
     * @param listener {@link IOrganizationUpdateListener} to perform actions on result when completed
     */
    private static void loadBrandingFromPhonebook(final Context context, final String selectedLanguage, OrganizationLogin toLoad, IAuthenticationComponentAPI.IPhonebookEntry bookEntry, IOrganizationUpdateListener listener) {
        // Branding taken from the phonebook entry has no background image, so any earlier URL is
        // cleared.
        toLoad.setLoginTheme(new LoginTheme(context, bookEntry));
        toLoad.setBackgroundImageUrl(null);
        toLoad.setHasBrandingData(true);
        storeDataIntoCache(context, toLoad, selectedLanguage);
        listener.onOrgUpdated(toLoad);
    }

    /**
     * Loads branding for a login presentation from the website of the phonebook entry {@code bookEntry}, falling back to the
     * phonebook entry itself, and calls the listener {@code listener}
     * @param context Context
     * @param selectedLanguage The user's selected language
     * @param toLoad The OrganizationLogin whose branding field will be updated
     * @param bookEntry Phonebook entry from the current state
     * @param localeParam Locale to pass to web services for loading themes
     * @param listener {@link IOrganizationUpdateListener} to perform actions on result when completed
     */
    private static void loadBrandingFromWebsite(final Context context, final String selectedLanguage, final OrganizationLogin toLoad, final IAuthenticationComponentAPI.IPhonebookEntry bookEntry, final String localeParam, IOrganizationUpdateListener listener) {
        final IAuthenticationComponentHostingApplication hostingApplication = IAuthenticationComponentHostingApplication.getInstance();
        if (hostingApplication != null) {
            hostingApplication.loadThemeForServer(bookEntry, true, localeParam, new IAuthenticationComponentHostingApplication.IThemeListener() {
                @Override
                public void onThemeLoaded(IPETheme theme) {
                    LoginTheme loginTheme = new LoginTheme(context, theme);
                    toLoad.setLoginTheme(loginTheme);
                    toLoad.setBackgroundImageUrl(theme.getBackgroundImageUrl());
                    toLoad.setHasBrandingData(true);

                    storeDataIntoCache(context, toLoad, selectedLanguage);
                    listener.onOrgUpdated(toLoad);
                }

                @Override
                public void onThemeFailed() {
                    // A failed theme load falls back to phonebook branding, so the listener is
                    // still called.
                    loadBrandingFromPhonebook(context, selectedLanguage, toLoad, bookEntry, listener);
                }
            });
        } else {
            loadBrandingFromPhonebook(context, selectedLanguage, toLoad, bookEntry, listener);
        }
    }

    /**
     * Loads in the configuration file for an organization stored on a separate server and sets it to the OrganizationLogin passed in
     * @param context Context
     * @param toLoad The OrganizationLogin whose LoginFeatures are to be updated
     * @param configSource String containing the URL of the source of the configuration file for this phonebook entry
     * @param selectedLanguage The user's selected language
     * @param listener A listener for when the results are ready, which should exist in the calling class where the data is to be used
     */
    private static void loadLoginConfigData(Context context, OrganizationLogin toLoad, String configSource, String selectedLanguage, IOrganizationUpdateListener listener) {
        // Each section is cleared before it is filled, so entries the new file leaves out do not
        // survive from the cache.
        URLConfigurationWebServiceAPI.loadConfigFile(configSource, new URLConfigurationWebServiceAPI.ILoadingListener() {
            @Override
            public void onSuccess(LoginConfigurationFile result) {
                //Reset banner info.
                toLoad.clearInfoBanner();
                if (result.getInfoBanner() != null) {
                    if (result.getInfoBanner().getShortText() != null) {
                        toLoad.setInfoBannerShortText(result.getInfoBanner().getShortText().getString(selectedLanguage));
                    }
                    if (result.getInfoBanner().getLongText() != null) {
                        // The false flag here, against true for the IC config, tells the org where
                        // the long text came from.
                        toLoad.setInfoBannerLongText(result.getInfoBanner().getLongText().getString(selectedLanguage), false);
                    }
                    if (result.getInfoBanner().getFeature() != null) {
                        toLoad.setInfoBannerFeature(new LoginFeature(result.getInfoBanner().getFeature(), selectedLanguage));
                    }
                    toLoad.setBannerType(result.getInfoBanner().isWarningBanner() ? Banner.BannerType.WARNING : Banner.BannerType.INFO);
                }

                //Reset login features.
                toLoad.clearLoginFeatures();
                if (result.getFeatures() != null && result.getFeatures().getFeatures() != null) {
                    for (Feature f : result.getFeatures().getFeatures()) {
                        toLoad.addLoginFeature(new LoginFeature(f, selectedLanguage));
                    }
                }

                //Reset login methods.
                toLoad.clearLoginMethods();
                if (result.getLoginMethods() != null && result.getLoginMethods().getFeatures() != null) {
                    for (Feature f : result.getLoginMethods().getFeatures()) {
                        toLoad.addLoginMethod(new LoginMethod(f, selectedLanguage));
                    }
                }

                //Support features come only from IC so clear the ones that were there
                toLoad.clearSupportFeatures();
                toLoad.setHasConfigData(true);
                storeDataIntoCache(context, toLoad, selectedLanguage);
                listener.onOrgUpdated(toLoad);
            }

            @Override
            public void onFailure() { //We won't update anything bc no changes were made
            }
        });
    }

    /**
     * Loads in the configuration file for an organization stored by IC and sets it to the OrganizationLogin passed in
     * @param context Context
     * @param toUpdate The OrganizationLogin whose properties are to be updated
     * @param hostUrl String containing the URL of the host (used to load info from IC)
     * @param selectedLanguage The user's selected language
     * @param listener A listener for when the results are ready, calling class must have access to the organization login
     *                 to be used in this method.
     */
    private static void loadLoginConfigDataFromIC(Context context, OrganizationLogin toUpdate, String hostUrl, String selectedLanguage, IOrganizationUpdateListener listener) {
        // The website name comes from the org's own phonebook entry, not from hostUrl.
        URLConfigurationWebServiceAPI.loadConfigFileFromIC(hostUrl, toUpdate.getPhonebookEntry().getWebsiteName(), new OnWebServiceCompleteListener<GetLoginInformationResponse>() {
            @Override
            public void onWebServiceComplete(GetLoginInformationResponse model) {
                //Reset banner info.
                toUpdate.clearInfoBanner();
                if (model.getInfoBanner() != null) {
                    if (model.getInfoBanner().getShortText() != null) {
                        toUpdate.setInfoBannerShortText(model.getInfoBanner().getShortText());
                    }
                    if (model.getInfoBanner().getLongText() != null) {
                        toUpdate.setInfoBannerLongText(model.getInfoBanner().getLongText(), true);
                    }
                    if (model.getInfoBanner().getFeature() != null) {
                        toUpdate.setInfoBannerFeature(model.getInfoBanner().getFeature());
                    }
                    toUpdate.setBannerType(model.getInfoBanner().getBannerType());
                }

                //Reset login features.
                toUpdate.clearLoginFeatures();
                if (model.getFeatures() != null) {
                    for (LoginFeature f : model.getFeatures()) {
                        toUpdate.addLoginFeature(f);
                    }
                }

                //Reset login methods.
                toUpdate.clearLoginMethods();
                if (model.getMethods() != null) {
                    for (LoginMethod m : model.getMethods()) {
                        toUpdate.addLoginMethod(m);
                    }
                }

                toUpdate.clearSupportFeatures();
                if (model.getSupportFeatures() != null) {
                    for (LoginFeature f : model.getSupportFeatures()) {
                        toUpdate.addSupportFeature(f);
                    }
                }

                toUpdate.setHasConfigData(true);
                storeDataIntoCache(context, toUpdate, selectedLanguage);
                listener.onOrgUpdated(toUpdate);
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) { //We won't update anything bc no changes were made
            }
        });
    }

    /**
     * Clears the configuration settings for an org, provide the default experience for orgs without the feature enabled,
     * notifying {@code listener} when cleared
     * @param context Context
     * @param toLoad OrganizationLogin to have configuration cleared
     * @param selectedLanguage The user's selected language
     * @param listener A listener for when the results are ready, calling class must have access to the organization login
     *                 to be used in this method.
     */
    private static void clearLoginConfig(final Context context, OrganizationLogin toLoad, final String selectedLanguage, IOrganizationUpdateListener listener) {
        // Also clears branding; loadLoginData sets branding again right after.
        toLoad.clearOutAllInfo(); //Clear out all the info incl branding because we can load it in the branding method
        toLoad.setHasConfigData(true); //Set this to true because we've just cleared the info
        storeDataIntoCache(context, toLoad, selectedLanguage);
        listener.onOrgUpdated(toLoad);
    }

    /**
     * Loads the login configuration and branding information for {@code result}. {@code bookEntry} will be used to determine
     * whether config needs to be loaded from IC, from a separate url, or cleared
     * @param context Context
     * @param result OrganizationLogin whose login data will be updated
     * @param bookEntry Webservers at the current position
     * @param selectedLanguage The user's selected language
     * @param listener A listener for when the results are ready, calling class must have access to the organization login
     *                 to be used in this method.
     */
    public static void loadLoginData(Context context, OrganizationLogin result, IAuthenticationComponentAPI.IPhonebookEntry bookEntry, String selectedLanguage, IOrganizationUpdateListener listener) {
        // First, load the login config data
        if (bookEntry.isPreloginBuild()) {
            loadLoginConfigDataFromIC(context, result, bookEntry.getUrl(), selectedLanguage, listener);
        } else if (!StringUtils.isBlank(bookEntry.getColorHex())) {
            // The colorHex field carries the config file URL here.
            loadLoginConfigData(context, result, bookEntry.getColorHex(), selectedLanguage, listener);
        } else {
            clearLoginConfig(context, result, selectedLanguage, listener);
        }

        // Then load branding information
        if (!StringUtils.isBlank(bookEntry.getWebsiteBrandingUrl())) {
            // A non-blank website branding URL selects the website theme; the device default locale is used
            // instead of selectedLanguage.
            loadBrandingFromWebsite(context, selectedLanguage, result, bookEntry, LocaleUtil.getDefaultLocale().getCommandCode(), listener);
        } else {
            loadBrandingFromPhonebook(context, selectedLanguage, result, bookEntry, listener);
        }

        // Get the login page text
        result.setUsernameText(bookEntry.getUsernameHintText());
        result.setPasswordText(bookEntry.getPasswordHintText());

        //Get the login page logo
        result.setOrgLoginLogo(bookEntry.getPhoneNumber());
    }

    @Nullable
    public static OrganizationLogin getDataFromCache(Context context, String orgId, String language) {
        SharedPreferences prefs = context.getSharedPreferences(ORG_DATA_CACHE, Context.MODE_PRIVATE);
        String orgJson = prefs.getString(getOrgCacheKey(orgId, language), null);
        if (StringUtils.isBlank(orgJson)) {
            return null;
        } else {
            // Returns a new object on each call; changes to it are not saved until
            // storeDataIntoCache runs.
            return GsonUtil.createGson().fromJson(orgJson, OrganizationLogin.class);
        }
    }

    private static String getOrgCacheKey(String orgId, String language) {
        // Key is prefix + org ID + language with no separator. Example: org "A1" with "en" gives
        // "...OrgCacheKeyA1en".
        return ORG_DATA_CACHE_KEY + orgId + language;
    }

    /**
     * commit writes synchronously, so a read straight after sees the new value; it blocks the
     * calling thread.
     */
    @SuppressLint("ApplySharedPref")
    private static void storeDataIntoCache(Context context, OrganizationLogin org, String language) {
        String orgData = GsonUtil.createGson().toJson(org);

        SharedPreferences prefs = context.getSharedPreferences(ORG_DATA_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getOrgCacheKey(org.getOrgId(), language), orgData);
        editor.commit();
    }

    public static void addWebServerToPreferred(Context context, String serverToAdd) {
        if (!StringUtils.isNullOrEmpty(serverToAdd)) {
            SharedPreferences prefs = context.getSharedPreferences("_sys", Context.MODE_PRIVATE);
            String webServers = prefs.getString(PREF_WEBSERVERS, "");
            // Appends only when the server is not already in the list. Each entry ends in '^',
            // e.g. "a^" then "a^b^".
            if (!StringUtils.containsSplitToken(webServers, "\\^", serverToAdd, true)) {
                webServers = webServers + serverToAdd + "^";
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREF_WEBSERVERS, webServers);
            editor.commit();
            // Notifications are cleared even when the server was already in the list.
            IMyChartRefComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (api != null) {
                api.clearNotifications();
            }
        }
    }

    public static void launchOrgSelection(Context context) {
        final IAuthenticationComponentHostingApplication hostingApplication = IAuthenticationComponentHostingApplication.getInstance();
        IMyChartRefComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        // Launches only when app lock is on. The context must be an Activity, since the cast
        // throws otherwise.
        if (hostingApplication != null && api != null && api.isAppLockEnabled(context)) {
            Intent intent;
            intent = hostingApplication.getOrgSelectionIntent(context);
            ((Activity)context).startActivity(intent);
        }
    }
}

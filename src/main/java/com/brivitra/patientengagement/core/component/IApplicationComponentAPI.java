/*
 * Declares what components may ask of the hosting application: contexts and app-wide flags,
 * lifecycle hooks, branding resources, the current user and patient session, navigation and locale
 * choices. It has no default methods, so every call goes to the application's implementation.
 * Session state is reached through getUserContext and getPatientContext, and branding through the
 * getters of the Branding region.
 */
package com.brivitra.patientengagement.core.component;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Interface to the application that hosts the components: its state, session, branding, locales
 * and navigation.
 */
public interface IApplicationComponentAPI extends IComponentAPI {

    // region Application

    Application getApplication();

    Context getContext();

    Context getApplicationContext();

    boolean isInitialized();

    boolean isLogoutEnabled();

    boolean isAppLocked();

    boolean isTabletLayout();

    boolean isCustomServerEnabled();

    boolean isOfflineMode();

    boolean isDeveloperModeEnabled();

    boolean isWebPrintEnabled();

    boolean isH2GAsyncLoadingEnabled();

    boolean shouldHideToolBar();

    boolean shouldSkipSplash();

    /**
     * Unlike the flag queries above, this one takes a Context, so the answer can depend on the
     * caller's context.
     */
    boolean hasPreferencesAccess(Context context);

    String getDeviceId();

    String getEnvironmentName();

    void onAppResumed(Context context);

    void handlePause(Context context);

    void onUserActivity();

    void refreshData();

    void resetState();

    void clearCache(Context context);

    // endregion

    // region Branding

    String getAppLabel(Context context);

    String getBrandName(Context context);

    String getAppId();

    String getDisplayName();

    boolean isBrandedApp();

    Drawable getBrandedBackground();

    /**
     * @return The drawable resource of the branded logo, or null when there is none.
     */
    Integer getBrandedLogo();

    Drawable getSplashBackground();

    IPETheme getTheme();

    String getPrivacyPolicyUrl();

    String getFileShareWarningText(Context context);

    String getOrgId(Context context);

    String getErrorMessage(Context context, boolean includeLabel);

    // endregion

    // region Session

    UserContext getUserContext();

    PatientContext getPatientContext();

    IPEUser getCurrentUser();

    String getUserName();

    boolean hasPatient();

    boolean isSessionActive();

    boolean isUserIdle();

    void bindPerson(Context context, IPEPerson person);

    /**
     * The entry type is nested in IAuthenticationComponentAPI, so changes to IPhonebookEntry
     * affect this interface too.
     */
    void onPhonebookEntrySelected(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry);

    void notifyOrgChange(Context context, String orgId);

    void setLastUpdateId(String lastUpdateId);

    void clearSession(Context context);

    void logout();

    // endregion

    // region Navigation

    void navigateToPath(Context context, String jsSafePath, boolean isSSOUrl, boolean isWebButton);

    void navigateToDefaultPath(Context context);

    // endregion

    // region Locales

    PELocale getCurrentLocale();

    PELocale getPreferredLocale();

    PELocale getDefaultLocale();

    PELocale getFallbackLocale();

    PELocale getDeviceLocale();

    PELocale getOverrideLocale();

    PELocale getSupportedLocale();

    PELocale getLocaleForRegion();

    // endregion
}

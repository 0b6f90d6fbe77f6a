package epic.mychart.android.library.utilities

import android.app.LocaleManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.LocaleList
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI
import com.brivitra.patientengagement.core.locales.AndroidDeviceLocaleSettings
import com.brivitra.patientengagement.core.locales.FormatterUtil
import com.brivitra.patientengagement.core.locales.Language
import com.brivitra.patientengagement.core.locales.LocaleSettings
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.locales.PreloginLocaleManager
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.trueOrNull
import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.prelogin.WebServer
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Resolves the app locale from stored overrides, the current server context or the prelogin
 * settings, and applies it to the app runtime.
 */
class LocaleUtil {
    /**
     * Both overrides are process-wide and live in the companion, so every caller sees the same
     * value until it is replaced or set to null.
     */
    companion object {
        private var localeOverride: PELocale? = null
        private var formatterOverride: PELocale? = null

        /**
         * Resets cached locale state, reapplies the current locale to the configuration, and
         * refreshes the home page component.
         */
        @JvmStatic
        fun applyCurrentLocale(context: Context) {
            // Cached state is reset before the configuration is applied, so getCurrentJavaLocale
            // reads refreshed server and prelogin settings rather than stale ones.
            resetLocaleState(context)
            applyLocaleConfiguration(context, getCurrentJavaLocale())
            // The home page is refreshed and registered only when its component API is present;
            // otherwise only the configuration changes.
            ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI::class.java)?.run {
                refreshHomePage(context)
                registerHomePage(context)
            }
        }

        /**
         * Gets a value indicating whether the current distribution allows app owned locale selection.
         *
         * API 33+ is required. Self submitted builds use branding to opt in, while all other builds
         * can use the app language workflow.
         */
        fun isLocaleSelectionAllowed(context: Context): Boolean {
            // Below API 33 the result is always false, whatever the branding says.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                return false
            }
            return if (MyChartManager.isSelfSubmittedApp()) context.resources.getBoolean(R.bool.Branding_Show_Language_Picker)
                   else true
        }

        /**
         * Gets a value indicating whether the active org exposes multiple allowed locales that the
         * picker UI can use.
         */
        @JvmStatic
        fun hasMultipleAllowedLocales(context: Context): Boolean {
            return isLocaleSelectionAllowed(context) && getAllowedLocales(context).size > 1
        }

        /**
         * Applies the locale stored for the org of [phonebook], clearing it if it is no longer allowed.
         */
        @JvmStatic
        fun applyPhonebookLocale(context: Context, phonebook: IAuthenticationComponentAPI.IPhonebookEntry) {
            if (trueOrNull(isLocaleSelectionAllowed(context)) != null || phonebook !is WebServer) {
                return
            }
            // Stored locale tags are kept per org under the key STORED_PREFERRED_LOCALE#<orgId>,
            // so each org keeps its own choice.
            val allowedLocales = phonebook.getAvailableLocales(context)
            val storedLocaleTag = AppPreferences.getString("STORED_PREFERRED_LOCALE#${phonebook.orgId}", null)
            storedLocaleTag?.let {
                if (trueOrNull(allowedLocales.contains(PELocale.fromTag(it))) != null) {
                    clearStoredLocale(context, phonebook.orgId)
                    showLocaleNoLongerAllowedToast(context)
                } else {
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(it))
                }
            } ?: applyDefaultLocaleSetting(context)
        }

        /**
         * Removing the stored tag also reapplies the default setting, so the app does not keep
         * running in the removed locale.
         */
        fun clearStoredLocale(context: Context, orgId: String) {
            AppPreferences.remove("STORED_PREFERRED_LOCALE#$orgId")
            applyDefaultLocaleSetting(context)
        }

        @JvmStatic
        fun updateLocaleOverride(locale: PELocale?) {
            localeOverride = locale
        }

        @JvmStatic
        fun updateFormatterOverride(locale: PELocale?) {
            formatterOverride = locale
        }

        /**
         * The code is stored as given, with no check against the org's allowed locales;
         * applyPhonebookLocale reads it back later with PELocale.fromTag.
         */
        fun storeLocaleForOrg(orgId: String, localeCode: String) {
            AppPreferences.putString("STORED_PREFERRED_LOCALE#$orgId", localeCode)
        }

        /**
         * Emits a toast notification informing the user that the previously selected locale is no longer
         * supported for the active organization.
         */
        fun showLocaleNoLongerAllowedToast(context: Context) {
            Toast.makeText(
                context,
                context.getString(R.string.wp_language_picker_stored_locale_no_longer_allowed_notification),
                Toast.LENGTH_LONG
            ).show()
        }

        /**
         * Adopts the app locale selected in the Android system language settings, if it is still allowed
         * by the current server context. Returns true if the locale was applied.
         */
        @JvmStatic
        fun applySystemAppLocale(context: Context): Boolean {
            val componentApi = ComponentAPIProvider.getInstance().getApi(
                ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java
            )
            // Both early returns report false, so LocaleSwitchReceiver falls back to
            // applyCurrentLocale.
            if (componentApi?.let { trueOrNull(it.shouldSkipSplash()) } != null || trueOrNull(isLocaleSelectionAllowed(context)) != null) {
                return false
            }
            // LocaleManager is only available from API 33, so this check must stay before any
            // getSystemService(LocaleManager) call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                return false
            }
            // Only the first app locale is considered; an empty list leaves get(0) null and the
            // method returns false.
            context.getSystemService(LocaleManager::class.java).applicationLocales.get(0)?.let {
                val pickedLanguageContainer = PELocale.fromJavaLocale(it)
                if (trueOrNull(getAllowedLocales(context).contains(pickedLanguageContainer).not()) != null) {
                    return false
                }
                // The picked locale is run through the server's matching, so the locale written
                // back is the server's version of it and not the raw system entry.
                val matchingLocale = matchDeviceLocales(context, listOf(pickedLanguageContainer))
                with(context.getSystemService(LocaleManager::class.java)) {
                    setApplicationLocales(LocaleList(matchingLocale.toJavaLocale()))
                }
                return true
            }
            return false
        }

        @JvmStatic
        fun applySavedLocale(context: Context) {
            // If the device locale list changed, applyCurrentLocale has already reset and applied
            // everything, so the saved locale is not applied a second time.
            if (resetIfDeviceLocaleChanged(context)) {
                return
            }
            applyLocaleConfiguration(context, getCurrentJavaLocale())
        }

        @JvmStatic
        fun applyPreloginLocale(context: Context) {
            applyLocaleConfiguration(context, PreloginLocaleManager.getPreloginLocale().toJavaLocale())
        }

        fun applyDefaultLocaleSetting(context: Context) {
            if (trueOrNull(isLocaleSelectionAllowed(context)) != null) {
                return
            }
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
        }

        @JvmStatic
        fun getCurrentJavaLocale(): Locale = getCurrentLocale().toJavaLocale()

        @JvmStatic
        fun getDisplayLocale(): PELocale {
            // Mongolian stands in for Epic's pseudo-locale (PELocale.fromTag maps the "epic" tag to
            // it), so it is shown as PELocale.epicLocale; any other current locale is returned
            // unchanged.
            return if (getCurrentLocale().getLanguage() == Language.mongolian) PELocale.epicLocale
            else getCurrentLocale()
        }

        /**
         * Gets the formatter locale as a [java.util.Locale].
         */
        @JvmStatic
        fun getFormatterJavaLocale(): Locale = getFormatterLocale().toJavaLocale()

        @JvmStatic
        fun getSelectedLocale(): PELocale {
            // Without a formatter override, the result takes language and script from the current
            // locale and the region from the base locale.
            return getFormatterOverrideLocale()
                ?: copyWithCurrentSettings(getBaseLocale())
        }

        @JvmStatic
        fun getStoredLocaleOverride(): PELocale? = localeOverride

        @JvmStatic
        fun getLocaleSettings(): LocaleSettings? {
            val componentApi = ComponentAPIProvider.getInstance().getApi(
                ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java
            )
            // Server locale settings are read only once the application component is initialized;
            // before that the result is always null.
            if (componentApi != null && componentApi.isInitialized) {
                SessionState.getServer()?.takeIf { it.hasLocaleSettings() }?.let {
                    return it.localeSettings
                }
                WebServer.getInstance()?.let {
                    return it.localeSettings
                }
            }
            return null
        }

        @JvmStatic
        fun getCurrentLocale(): PELocale {
            // Lookup order: stored override, then the session server if it has locale settings,
            // then the WebServer instance, then the prelogin locale.
            getStoredLocaleOverride()?.let {
                return it
            }
            SessionState.getServer()?.takeIf { it.hasLocaleSettings() }?.let {
                return it.currentLocale
            }
            WebServer.getInstance()?.let {
                return it.currentLocale
            }
            return PreloginLocaleManager.getPreloginLocale()
        }

        @JvmStatic
        fun getDefaultLocale(): PELocale {
            // This follows the same server order as getCurrentLocale, but ends at English (US)
            // instead of the prelogin locale.
            SessionState.getServer()?.takeIf { it.hasLocaleSettings() }?.let {
                return it.fallbackLocale
            }
            WebServer.getInstance()?.let {
                return it.fallbackLocale
            }
            return PELocale.englishUsLocale
        }

        @JvmStatic
        fun getFormatterLocale(): PELocale {
            getFormatterOverrideLocale()?.let {
                return it
            }
            // The session server is preferred over the WebServer instance; the base locale is used
            // only when neither exists or neither has a formatter locale.
            val localeSourceContainer = getBaseLocale().let {
                (SessionState.getServer() ?: WebServer.getInstance())?.formatterLocale ?: it
            }
            val isSupported = FormatterUtil.isSupportedLocale(localeSourceContainer)
            return if (isSupported) PELocale.englishUkLocale
                   else copyWithCurrentSettings(localeSourceContainer)
        }

        @JvmStatic
        fun getFormatterOverrideLocale(): PELocale? = formatterOverride

        @JvmStatic
        fun getPhonebookLocale(): PELocale {
            val librarySessionLocale = SessionState.getServer()?.primaryLocale

            return librarySessionLocale ?: PELocale.englishUsLocale
        }

        /**
         * Without a session server, a non-branded app always gets an empty list, so
         * hasMultipleAllowedLocales is false for it.
         */
        fun getAllowedLocales(context: Context): List<PELocale> {
            SessionState.getServer()?.let {
                return it.getAvailableLocales(context).filterIsInstance<PELocale>()
            }
            if (MyChartManager.isBrandedApp()) {
                WebServer.getInstance()?.let {
                    return it.getAvailableLocales(context).filterIsInstance<PELocale>()
                }
            }
            return mutableListOf()
        }

        /**
         * Matches the given device locales against the login server's locales, falling back to the
         * branded server and then to the prelogin default locale.
         */
        fun matchDeviceLocales(context: Context, deviceLocales: List<PELocale>): PELocale {
            // Same server order as getAllowedLocales, so matching is done against the same server
            // whose locales were allowed.
            SessionState.getServer()?.let {
                return it.findLocale(context, deviceLocales)
            }
            if (MyChartManager.isBrandedApp()) {
                WebServer.getInstance()?.let {
                    return it.findLocale(context, deviceLocales)
                }
            }
            return PreloginLocaleManager.getDeviceLocale()
        }

        @JvmStatic
        fun isMonthFirstDateFormat(): Boolean {
            // These Arabic locales are treated as day-first whatever the date pattern says.
            if (getCurrentLocale() in listOf(
                    PELocale.arabicUaeLocale,
                    PELocale.arabicSaudiLocale,
                    PELocale.arabicLebanonLocale
                )
            ) {
                return false
            }
            (DateUtil.getFormat(DateUtil.DateFormatStringType.MONTH_DATE_SHORT) as? SimpleDateFormat)?.toPattern()?.let { pattern ->
                if (StringUtils.isBlank(pattern)) {
                    return@let
                }
                // Only the first pattern character decides: "d" means day-first, and "M" or
                // anything else means month-first. A blank or missing pattern also gives true.
                return when (pattern.substring(0, 1).lowercase(Locale.ROOT)) {
                    "m" -> true
                    "d" -> false
                    else -> true
                }
            }
            return true
        }

        private fun resetIfDeviceLocaleChanged(context: Context): Boolean {
            // The live device locale tags are compared with the stored device settings; any
            // difference in order or content counts as a change.
            if (LocaleList.getDefault().toLanguageTags() != AndroidDeviceLocaleSettings.getLanguageTagsOrEmpty()) {
                applyCurrentLocale(context)
                return true
            }
            return false
        }

        /**
         * Applies the locale to the app's resource configuration and to [Locale.getDefault], so that
         * Android resources and code using the default locale are updated together.
         */
        private fun applyLocaleConfiguration(context: Context, locale: Locale) {
            with (context.resources) {
                val configuration = getConfiguration()
                val displayMetrics = getDisplayMetrics()

                // Layout direction is set from the same locale, so right-to-left languages mirror
                // the layout together with the text change.
                configuration.setLocale(locale)
                configuration.setLayoutDirection(locale)
                updateConfiguration(configuration, displayMetrics)
                // The JVM default is updated as well, so formatting code that calls
                // Locale.getDefault() matches the resources.
                Locale.setDefault(locale)
            }
        }

        fun resetLocaleState(context: Context) {
            AndroidDeviceLocaleSettings.loadLanguageTags()
            SessionState.getServer()?.refreshLocaleSettings(context)

            PreloginLocaleManager.initCurrentLocale()
        }

        /**
         * Combines the language and script of the current locale with the region of [locale].
         */
        private fun copyWithCurrentSettings(locale: PELocale): PELocale {
            // For example, a current locale of French with base region CA gives French (CA), with
            // the script of the current locale.
            return PELocale(getCurrentLocale().getLanguage(), locale.region, getCurrentLocale().getScript())
        }

        private fun getBaseLocale(): PELocale {
            // A branded app falls back to the WebServer and then to English (US); any other app
            // falls back to the login server's formatter tag and then to the prelogin locale.
            return if (MyChartManager.isBrandedApp()) getBrandedServerLocale() else getLoginServerLocale()
        }

        private fun getBrandedServerLocale(): PELocale {
            return SessionState.getServer()?.primaryLocale
                ?: WebServer.getInstance()?.primaryLocale
                ?: PELocale.englishUsLocale
        }

        private fun getLoginServerLocale(): PELocale {
            return SessionState.getServer()?.primaryLocale
                ?: SessionState.getServer()?.let { PELocale.fromTag(it.formatterLocaleString) }
                ?: PreloginLocaleManager.getPreloginLocale()
        }

        // Names callers use.

        /** The current locale if the app has strings for it, otherwise English (US). */
        @JvmStatic
        fun getSupportedLocale(): PELocale =
            getCurrentLocale().takeIf { it.hasMobileStrings } ?: PELocale.englishUsLocale

        /** The first device locale the app has strings for (see [PreloginLocaleManager.getDeviceLocale]). */
        @JvmStatic
        fun getDeviceLocale(): PELocale = PreloginLocaleManager.getDeviceLocale()

        @JvmStatic
        fun applyLocaleForOrg(context: Context, org: IAuthenticationComponentAPI.IPhonebookEntry) =
            applyPhonebookLocale(context, org)

        @JvmStatic
        fun getFormatterPELocale(): PELocale = getFormatterLocale()

        /** Applies the locale for the screens shown before login. */
        @JvmStatic
        fun applyLocale(context: Context) = applyPreloginLocale(context)

        @JvmStatic
        fun getLocale(): Locale = getCurrentJavaLocale()

        @JvmStatic
        fun getAppLocale(): Locale = getCurrentJavaLocale()

        @JvmStatic
        fun getCurrentLocale2(): PELocale = getCurrentLocale()

        @JvmStatic
        fun isRightToLeft(context: Context?): Boolean =
            com.brivitra.patientengagement.core.utilities.LocaleUtil.isRightToLeft(context)

        /** For callers that reach the current locale's codes through an instance. */
        @JvmStatic
        fun getInstance(): Companion = this

        /** The current locale as language[-script][-region]. */
        fun getLocaleCode(): String = getCurrentLocale().code

        /** The current locale as the web services read it: language[-region][-script]. */
        fun getCommandLocaleString(): String = getCurrentLocale().commandCode

        /** The app shows English for a locale it has no strings for, so content must be English too. */
        fun requiresEnglishContent(): Boolean = !getCurrentLocale().hasMobileStrings
    }

    /**
     * Applies the system app locale when it is allowed, otherwise reapplies the current locale.
     */
    class LocaleSwitchReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The current locale is reapplied only when the system app locale was not adopted.
            if (!LocaleUtil.applySystemAppLocale(context)) {
                LocaleUtil.applyCurrentLocale(context)
            }
        }
    }
}

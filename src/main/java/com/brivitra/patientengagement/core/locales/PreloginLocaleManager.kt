/*
 * Resolves and caches the locale used before login. It takes the application component's override
 * when one is returned, otherwise the first device locale with translated strings, otherwise
 * en-US. The cached value lives in the companion and is filled on first request.
 */
package com.brivitra.patientengagement.core.locales

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI

class PreloginLocaleManager {
    companion object {
        private var currentLocale: PELocale? = null

        fun getPreloginLocale(): PELocale {
            if (currentLocale == null) {
                initCurrentLocale()
            }

            return currentLocale?: PELocale.englishUsLocale
        }

        /**
         * Calling this again recomputes the locale and replaces the cached value.
         */
        fun initCurrentLocale() {
            val applicationComponentApi = ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java) as IApplicationComponentAPI?
            currentLocale = applicationComponentApi?.getOverrideLocale()?: getDeviceLocale()
        }

        fun getDeviceLocale(): PELocale {
            // Device locales are tried in their returned order, and region is ignored by
            // hasMobileStrings, so en-NZ is accepted as is.
            return AndroidDeviceLocaleSettings().getLocales().firstOrNull { it.hasMobileStrings }?: PELocale.englishUsLocale
        }
    }

}

/*
 * Reads the device's preferred locales from the default LocaleList, caching its comma-separated
 * language-tag string in a companion field shared by every instance. getLocales splits that string
 * and parses each piece in order, keeping the device's preference order.
 */
package com.brivitra.patientengagement.core.locales

import android.os.LocaleList

class AndroidDeviceLocaleSettings : DeviceLocaleSourceReader {

    companion object {
        private var languageTags: String? = null

        fun getLanguageTagsOrEmpty(): String {
            // Loaded lazily on first read. After that, only an explicit loadLanguageTags call
            // picks up a changed device list.
            if (languageTags == null) {
                loadLanguageTags()
            }
            return languageTags ?: ""
        }

        fun loadLanguageTags() {
            languageTags = LocaleList.getDefault().toLanguageTags()
        }
    }

    private fun parseLocale(localeString: String): PELocale? {
        // Splitting an empty tag string gives [""], which lands here, so getLocales then returns
        // an empty list.
        if (localeString.isEmpty())
            return null
        return PELocale.fromTag(localeString)
    }

    /**
     * Get locales from the default device locale list in order of preference,
     * parsed from its comma-separated language tags
     */
    override fun getLocales(): List<PELocale> {
        val localesList = mutableListOf<PELocale>()
        for (localeString in getLanguageTagsOrEmpty().split(",")) {
            parseLocale(localeString)?.let {
                localesList.add(it)
            }
        }

        return localesList
    }
}

/*
 * Picks the app's locale by matching the device's preferred locales against the locales a server
 * reader allows, falling back to the server's default. Resolution runs at construction and on each
 * updateLocale call. Each call stores the chosen and default locales and logs an audit event when
 * the choice changes. Both properties are initialized to US English before the first update runs.
 */
package com.brivitra.patientengagement.core.locales

import android.content.Context

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.utilities.AuditUtil

class LocaleSettings(context: Context, private val localeReader: ServerLocaleSourceReader, private val deviceSettingsReader: DeviceLocaleSourceReader) {
    var currentLocale: PELocale = PELocale.englishUsLocale
        private set

    var defaultLocale: PELocale = PELocale.englishUsLocale
        private set

    init {
        updateLocale(context);
    }

    private fun matchAllowedLocale(deviceLocale: PELocale, allowedLocales: List<PELocale>): PELocale? {
        // Returns the device locale itself when the allowed list contains it. Otherwise it returns
        // the first allowed locale whose language matches.
        return if (allowedLocales.contains(deviceLocale)) {
            deviceLocale
        } else {
            allowedLocales.firstOrNull{ it.matchesLanguage(deviceLocale) }
        }
    }
    private fun findMatchingLocale(deviceLocales: List<PELocale>, allowedLocales: List<PELocale>): PELocale? {
        // find locale preference order, matched with allowed
        for (deviceLocale in deviceLocales) {
            // Device locales are tried in preference order, and the first one sharing a language
            // with any allowed locale wins, so a lower-ranked exact match never beats a
            // higher-ranked language match.
            for (allowedLocale in allowedLocales) {
                if (deviceLocale.matchesLanguage(allowedLocale)) {
                    return matchAllowedLocale(deviceLocale, allowedLocales)
                }
            }
        }

        // Null when no device locale shares a language with an allowed locale, including when
        // either list is empty.
        return null
    }

    fun getAllowedLocales(context: Context): List<PELocale> {
        return localeReader.readLocales(context)
    }

    fun toDebugString(context: Context, includeDeviceLocales: Boolean): String {
        // Reads both readers again, so the output shows current server and device data rather than
        // the stored properties.
        val builder = StringBuilder()
        builder.append("Server Allowed Locales: \n")
        builder.append(localeReader.readLocales(context))
        builder.append("\n")
        builder.append("Server Default Locales: \n")
        builder.append(localeReader.readLocale(context))
        builder.append("\n")
        if (includeDeviceLocales) {
            builder.append("Device Preferred Locales: \n")
            builder.append(deviceSettingsReader.getLocales())
            builder.append("\n")
        }
        return builder.toString()
    }

    fun resolveLocale(context: Context, deviceLocales: List<PELocale>) : PELocale {
        val defaultLocale = localeReader.readLocale(context)
        val allowedLocales = localeReader.readLocales(context)
        val matchingLocale = findMatchingLocale(deviceLocales, allowedLocales)

        // Without a language match, the server default is used whatever the device prefers.
        return matchingLocale ?: defaultLocale
    }

    fun updateLocale(context: Context) {
        val resolvedLocale = resolveLocale(context, deviceSettingsReader.getLocales())

        // Logs only when the resolved locale differs. If the API lookup returns null, nothing is
        // logged, but the locale still switches.
        if (currentLocale != resolvedLocale) {
            ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
                ?.logAuditEvent(
                    AuditUtil.LogType.SwitchLocale,
                    AuditUtil.CommandActionType.Put,
                    "From: ${currentLocale.code} " + "switching to: ${resolvedLocale.code}",
                    true)
        }
        currentLocale = resolvedLocale
        // Reread from the server reader on every update, separately from the read inside
        // resolveLocale.
        defaultLocale = localeReader.readLocale(context)
    }
}

/*
 * Source of the device's preferred locales as a list.
 */
package com.brivitra.patientengagement.core.locales

interface DeviceLocaleSourceReader {
    fun getLocales(): List<PELocale>
}

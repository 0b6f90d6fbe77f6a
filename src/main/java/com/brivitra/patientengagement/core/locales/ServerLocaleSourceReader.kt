/*
 * Contract for reading a list of locales and a single locale given an Android Context.
 */
package com.brivitra.patientengagement.core.locales

import android.content.Context

interface ServerLocaleSourceReader {
    fun readLocales(context: Context):List<PELocale>
    fun readLocale(context: Context):PELocale
}

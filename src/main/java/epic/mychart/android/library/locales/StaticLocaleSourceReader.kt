/*
 * Serves a default locale and an allowed-locale list fixed at construction; both methods ignore
 * the context, and readLocales returns the same list instance on every call.
 */
package epic.mychart.android.library.locales

import android.content.Context
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.locales.ServerLocaleSourceReader

class StaticLocaleSourceReader(private val defaultLocale: PELocale, private val allowedLocales: List<PELocale>): ServerLocaleSourceReader {
    override fun readLocales(context: Context): List<PELocale> {
        return allowedLocales
    }

    override fun readLocale(context: Context): PELocale {
        return defaultLocale
    }
}

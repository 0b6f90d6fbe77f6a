package com.brivitra.patientengagement.core.extensions

import android.content.Context
import android.content.res.Resources
import androidx.annotation.StringRes
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.utilities.LocaleUtil

fun String.formatStringResource(context: Context, @StringRes id: Int, locale: PELocale?): String {
    // Without a locale, or when no resources exist for it, fall back to the default resources
    val resources: Resources = locale?.let {
        LocaleUtil.createResourcesForLocale(context, it)
    } ?: context.resources
    // The receiver string is passed as the single format argument, so the resource must contain
    // exactly one placeholder for it.
    return resources.getString(id, this)
}

/**
 * The argument goes in front of the receiver, e.g. "world".prependString("hello ") gives "hello
 * world".
 */
fun String.prependString(aString: String): String = "$aString$this"

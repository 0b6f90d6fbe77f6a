/*
 * Checks for a `content` scheme, ignoring case; a missing scheme gives false.
 */
package com.brivitra.patientengagement.core.extensions.uri

import android.net.Uri

fun Uri.isContentUri(): Boolean {
    return "content".equals(scheme, true)
}

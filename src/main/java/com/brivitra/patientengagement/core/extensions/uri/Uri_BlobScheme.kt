package com.brivitra.patientengagement.core.extensions.uri

import android.net.Uri
import androidx.core.net.toUri

fun Uri.stripBlobUriPath(): Uri? {
    return this.convertBlobUri()
}

internal fun Uri.convertBlobUri(includeUUID: Boolean = false): Uri? {
    return if (this.isBlobUri()) {
        val blobUriPathWithoutPrefix = this.toString().substring(5) // `blob:`
        if (includeUUID) {
            blobUriPathWithoutPrefix.toUri()
        } else {
            // Clearing the path removes the trailing identifier and leaves only scheme and
            // authority.
            blobUriPathWithoutPrefix.toUri().buildUpon().path(null).build()
        }
    } else {
        null
    }
}

internal fun Uri.isBlobUri(): Boolean {
    // Scheme comparison ignores case, and a null scheme yields false.
    return "blob".equals(scheme, true)
}

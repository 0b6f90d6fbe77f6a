/*
 * Maps a few document MIME strings to enum entries and back, falling back to UNKNOWN; a helper
 * asks the content resolver for a URI's type.
 */
package com.brivitra.patientengagement.core.web

import android.content.Context
import android.net.Uri
import com.brivitra.patientengagement.core.extensions.uri.isContentUri

enum class MimeType(val rawValue: String) {
    PDF("application/pdf"),
    DOCX("application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
    XLSX("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
    PPTX("application/vnd.openxmlformats-officedocument.presentationml.presentation"),
    UNKNOWN("");

    companion object {
        /**
         * Only content URIs are queried; any other scheme returns null without touching the
         * resolver.
         */
        fun getMimeType(context: Context, uri: Uri): String? =
            if (uri.isContentUri())
                context.contentResolver.getType(uri)
            else
                null

        /**
         * Exact, case-sensitive lookup: "application/pdf" gives PDF, while "Application/PDF" or
         * null gives UNKNOWN.
         */
        fun fromRawValue(rawValue: String?): MimeType {
            @Suppress("KotlinConstantConditions")
            return if (rawValue == null)
                UNKNOWN
            else
                entries.find { it.rawValue == rawValue } ?: UNKNOWN
        }
    }
}

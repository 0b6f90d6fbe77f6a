/*
 * Lists four document formats plus UNKNOWN; the empty companion lets extensions attach to it.
 */
package com.brivitra.patientengagement.core.file

enum class FileType {
    PDF,
    DOCX,
    XLSX,
    PPTX,
    UNKNOWN;

    companion object
}

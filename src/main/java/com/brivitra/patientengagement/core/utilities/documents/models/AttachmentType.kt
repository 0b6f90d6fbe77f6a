/*
 * Attachment categories, each tied to a fixed integer code; UNKNOWN carries -1.
 */
package com.brivitra.patientengagement.core.utilities.documents.models

enum class AttachmentType(val value: Int) {
    UNKNOWN(-1),
    IMAGE(0),
    VIDEO(1),
    PDF(2)
}

/*
 * Gson model for one attachment record, mapping the FileExtension, Label, Data, DcsId and
 * BlobResourceTicket JSON keys onto nullable fields, so absent keys stay null.
 */
package com.brivitra.patientengagement.core.utilities.documents.models

import com.google.gson.annotations.SerializedName

data class Attachment(
    @SerializedName(value = "FileExtension")
    private val fileExtension: String?,
    @SerializedName(value = "Label")
    val label: String?,
    @SerializedName(value = "Data")
    val data: ByteArray?,
    @SerializedName(value = "DcsId")
    val dcsID: String?,
    @SerializedName(value = "BlobResourceTicket")
    val blobResourceTicket: String?
)

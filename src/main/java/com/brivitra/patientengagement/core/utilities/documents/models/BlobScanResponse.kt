/*
 * Gson model for a blob scan reply, mapping the Data, FileExtension and BlobResourceTicket JSON
 * keys onto private non-nullable fields.
 */
package com.brivitra.patientengagement.core.utilities.documents.models

import com.google.gson.annotations.SerializedName

data class BlobScanResponse(
    @SerializedName(value = "Data")
    private val data: ByteArray,
    @SerializedName(value = "FileExtension")
    private val fileExtension: String,
    @SerializedName(value = "BlobResourceTicket")
    private val blobResourceTicket: String
)

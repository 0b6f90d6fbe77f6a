/*
 * Gson wrapper whose Attachment JSON key holds one attachment record.
 */
package com.brivitra.patientengagement.core.utilities.documents.models

import com.google.gson.annotations.SerializedName

data class DocumentResponse(
    @SerializedName(value = "Attachment")
    val attachment: Attachment
)

/*
 * Wraps the AvsSnapshots array returned by the bedside summaries service.
 */
package com.brivitra.patientengagement.visits.models

import com.google.gson.annotations.SerializedName

data class GetBedsideAfterVisitSummariesResponse(
    @SerializedName("AvsSnapshots")
    var attachment: Array<AvsSnapshot>
)

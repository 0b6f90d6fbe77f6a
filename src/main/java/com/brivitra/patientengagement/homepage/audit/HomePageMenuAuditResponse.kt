/*
 * Holds the Success flag that Gson maps from the JSON field Success.
 */
package com.brivitra.patientengagement.homepage.audit

import com.google.gson.annotations.SerializedName

internal data class HomePageMenuAuditResponse(
    @SerializedName("Success")
    var success: Boolean)

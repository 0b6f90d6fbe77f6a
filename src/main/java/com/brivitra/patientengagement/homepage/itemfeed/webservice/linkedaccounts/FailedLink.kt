/*
 * One entry of the FailedLinks list: an organization, whether signup is allowed there, and a user
 * status kept as a raw Int.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts

import com.google.gson.annotations.SerializedName

data class FailedLink(
    @SerializedName("Organization") val organization: LinkedOrganization,
    @SerializedName("IsSignupAllowed") val isSignupAllowed: Boolean,
    @SerializedName("UserMyChartStatus") val userMyChartStatus: Int
)

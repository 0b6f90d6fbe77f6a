/*
 * Pairs a linked organization with its alert flag, as one entry of the ActiveLinks list.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts

import com.google.gson.annotations.SerializedName

data class ActiveLink(
    @SerializedName("Organization") val organization: LinkedOrganization,
    @SerializedName("HasAlerts") val hasAlerts: Boolean
)

/*
 * Top-level reply with the active and failed link lists; either list may be null, so callers check
 * before iterating.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts

import com.google.gson.annotations.SerializedName

data class LinkedAccountsResponse(@SerializedName("ActiveLinks") val activeLinks : List<ActiveLink>?,
                                  @SerializedName("FailedLinks") val failedLinks : List<FailedLink>?)

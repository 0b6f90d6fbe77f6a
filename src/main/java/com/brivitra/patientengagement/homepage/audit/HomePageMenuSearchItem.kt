/*
 * Describes a matched menu entry by id and matched description for audit events. The factory
 * returns null when the result has no feature or its feature id is blank, so every item built
 * there has a non-blank id. The description may still be null when the result carries none.
 */
package com.brivitra.patientengagement.homepage.audit

import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.menu.webservice.items.SearchResult
import com.google.gson.annotations.SerializedName

data class HomePageMenuSearchItem(
    @SerializedName("SearchMenuId")
    val id: String,

    @SerializedName("SearchMenuMatchedDescription")
    val matchedDescription: String? = ""
) {
    internal companion object {
        fun getSearchItemFromSearchResult(result: SearchResult): HomePageMenuSearchItem? {
            return if (!(result.feature == null || StringUtils.isBlank(result.feature.id))) HomePageMenuSearchItem(result.feature.id, result.matchedDescription) else null
        }
    }
}

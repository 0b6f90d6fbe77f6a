/*
 * Records one home page menu interaction in a Gson-serialized form for auditing. The action's
 * code, its menu-state flag, the creation time and the current locale are all fixed when the event
 * is built. The query is cut to 500 characters. The secondary constructors add either the matched
 * search items or the selected item. The patient index is filled in later by the caller that logs
 * the event.
 */
package com.brivitra.patientengagement.homepage.audit

import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.homepage.menu.webservice.items.SearchResult
import com.google.gson.annotations.SerializedName

data class HomePageMenuAuditEvent(

    val _action: MenuActionType,

    @SerializedName("QueryTerm")
    var _queryTerm : String = "") {

    @SerializedName("PatientIndex")
    var _patientIndex : Int = 0

    @SerializedName("MatchedMenus")
    val _matchedItems : ArrayList<HomePageMenuSearchItem> = ArrayList()

    @SerializedName("SelectedMenu")
    var _selectedMenu : HomePageMenuSearchItem? = null

    @SerializedName("CurrentMenuAction")
    val _actionValue : Int = _action.value

    @SerializedName("MenuStateChanged")
    val _menuStateChanged : Boolean = _action.didChangeMenuState

    /**
     * Captured once at construction, so it reflects when the event was built, not when it is sent.
     */
    @SerializedName("EventTime")
    val _eventTime : Long = System.currentTimeMillis()

    @SerializedName("Locale")
    val _locale : String = LocaleUtil.getCurrentLocale().toLanguageTag()

    init {
        _matchedItems.clear()
        // For example, a 600-character query keeps only its first 500 characters.
        _queryTerm = _queryTerm.take(500)
    }

    internal constructor(action: MenuActionType, queryTerm: String, searchResults: List<SearchResult>?) : this (action, queryTerm) {
        // A null result list leaves the matched items empty.
        for (searchResult in searchResults ?: return) {
            // The first result that cannot be converted ends the loop. For results [A, B without a
            // feature, C], only A is recorded.
            val searchItem = HomePageMenuSearchItem.getSearchItemFromSearchResult(searchResult) ?: return
            _matchedItems.add(searchItem)
        }
    }

    internal constructor(action: MenuActionType, queryTerm: String, selectedItem: HomePageMenuSearchItem) : this (action, queryTerm) {
        _selectedMenu = selectedItem
    }

    /**
     * Closing or selecting ends a menu session; the logger submits its batch immediately on these.
     */
    fun isTerminatingAction() : Boolean {
        return (_action == MenuActionType.MENU_CLOSED ||
                _action == MenuActionType.MENU_SELECTED)
    }

    /**
     * The value is serialized as CurrentMenuAction and didChangeMenuState as MenuStateChanged.
     */
    enum class MenuActionType(val value: Int, val didChangeMenuState: Boolean){
        MENU_OPEN(0,true),
        MENU_CLOSED(1,false),
        INPUT_ENTERED(2,true),
        INPUT_DELETED(3,true),
        INPUT_CLEARED(4,true),
        MENU_SCROLLED(5,false),
        MENU_SELECTED(6,false)
    }

}

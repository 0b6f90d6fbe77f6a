/*
 * Gson model of the get-menus response. Each of the three JSON fields is read through
 * ListToMapAdapter into a map keyed by string. Fields missing from the JSON stay null, and the
 * getters return the stored maps themselves, not copies.
 */
package com.brivitra.patientengagement.homepage.menu.webservice;

import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class GetMenusResponse {

    /**
     * Each key maps to an array of menu groups.
     */
    @SerializedName("Menus")
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    private Map<String, MenuGroup[]> _keyedMenus;

    /**
     * Shortcut menus hold flat item arrays rather than groups.
     */
    @SerializedName("Shortcuts")
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    private Map<String, MenuItem[]> _keyedQuickLinkMenus;

    /**
     * Keys map to the display titles of the menus.
     */
    @SerializedName("MenuTitlesDisplayText")
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    private Map<String, String> _keyedMenuTitles;

    public Map<String, String> getKeyedMenuTitles() {
        return _keyedMenuTitles;
    }
    public Map<String, MenuGroup[]> getKeyedMenus() {
        return _keyedMenus;
    }
    public Map<String, MenuItem[]> getKeyedQuickLinkMenus() {
        return _keyedQuickLinkMenus;
    }
}

/*
 * Holds one named group of menu items that Gson fills from a JSON object with Id, Name and Items
 * keys, and gives the group name to a menu header. The items can be narrowed in place to those
 * whose application list matches a given set of names. A fixed group of two locally built items
 * can also be made without any JSON.
 */
package com.brivitra.patientengagement.homepage.menu.webservice.items;

import com.brivitra.patientengagement.homepage.MenuItemFactory;
import com.brivitra.patientengagement.homepage.menu.views.MenuHeaderView;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MenuGroup implements MenuHeaderView.DisplayTextSource {
    @SerializedName("Id")
    private String _id;

    @SerializedName("Name")
    private String _displayText;

    @SerializedName("Items")
    private MenuItem[] _items;

    public MenuGroup(String id) {
        _id = id;
    }

    public MenuGroup() {}

    public MenuItem[] getMenuItems() {
        return _items;
    }

    @Override
    public CharSequence getDisplayText() {
        return _displayText;
    }

    public void filterMenuItems(List<String> stringList) {
        // Replaces the array with a new filtered one, so any caller still holding the old array
        // from getMenuItems keeps the unfiltered items.
        _items = filterMenuItems(stringList, _items);
    }

    /**
     * Keeps items in their original order, dropping null entries and those for which isValidApp
     * fails; the input array must be non-null. For example, [a, null, b] with only b valid yields
     * a one-element array [b].
     */
    public static MenuItem[] filterMenuItems(List<String> stringList, MenuItem[] items) {
        List<MenuItem> filteredItems = new ArrayList<>();
        for (MenuItem item : items) {
            if (item != null && item.isValidApp(stringList)) {
                filteredItems.add(item);
            }
        }
        MenuItem[] result = new MenuItem[filteredItems.size()];
        for (int i = 0; i < filteredItems.size(); i++) {
            result[i] = filteredItems.get(i);
        }
        return result;
    }

    public static MenuGroup getMenuForInternalBuilds() {
        MenuGroup group = new MenuGroup();
        group._id = "internal";
        group._displayText = "Epic Internal Tools";
        // Each item is copied through MenuItem's MenuItem2 constructor, which gives it the one
        // fixed application name, so this group survives filtering only when that name is in the
        // list.
        group._items = new MenuItem[]{new MenuItem(MenuItemFactory.createAppointmentMonitoringItem()), new MenuItem(MenuItemFactory.createButtonSandboxItem())};
        return group;
    }
}

/*
 * Holds one quick-link entry: a menu item, a display color and an order value stored as priority,
 * with getters for the item and the color.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

import com.brivitra.patientengagement.homepage.menu.MenuItem2;

public class QuickLinkItem {
    private int color;
    private int priority;
    private MenuItem2 menuItem;

    public QuickLinkItem(MenuItem2 menuItem, int order, int color) {
        this.menuItem = menuItem;
        this.priority = order;
        this.color = color;
    }

    public MenuItem2 getMenuItem() {
        return menuItem;
    }

    public int getColor() {
        return color;
    }
}

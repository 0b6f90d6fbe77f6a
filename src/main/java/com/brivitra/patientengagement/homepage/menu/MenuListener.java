package com.brivitra.patientengagement.homepage.menu;

import com.brivitra.patientengagement.homepage.MenuActionHandler;

/***
 * Callbacks concerning the behavior of a menu view.
 */
public interface MenuListener extends MenuActionHandler {
    /**
     * Indicates from the MenuView the menu's desire to dismiss itself or close.
     */
    void collapseMenu();
}

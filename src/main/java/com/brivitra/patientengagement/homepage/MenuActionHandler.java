package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.menu.MenuItem2;

/**
 * Provides a mechanism to respond to menu actions and link selections.
 */
public interface MenuActionHandler extends FeedActionHandler {

    /**
     * Responds to a menu item being selected.
     * @param selectedPerson the person the action applies to
     * @param menuItem the selected menu item
     */
    void handleMenuAction(Context applicationContext, IPEPerson selectedPerson, MenuItem2 menuItem);

    /**
     * Responds to a link being selected.
     * @param uri the link's URI
     * @param title the link's title
     */
    void onLinkSelected(Context applicationContext, IPEPerson selectedPerson, String uri, String title);
}

package com.brivitra.patientengagement.homepage.header;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.MenuActionHandler;

/**
 * Call back to notify of actions that have been taken by the currently shown window
 */
public interface ProxySelectionCallbacks extends MenuActionHandler {
    /**
     * Called when a person row is tapped, with that row's person.
     */
    void onPersonSelected(IPEPerson person);

    /**
     * Called when the window's header text is tapped.
     */
    void onHeaderClicked();
}

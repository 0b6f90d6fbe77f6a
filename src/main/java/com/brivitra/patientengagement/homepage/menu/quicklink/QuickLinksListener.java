package com.brivitra.patientengagement.homepage.menu.quicklink;

import com.brivitra.patientengagement.homepage.MenuActionHandler;

/**
 * Receives the quick links view's height, used to size the header around it.
 */
public interface QuickLinksListener extends MenuActionHandler {
    /**
     * Notifies the listener when the height of the QuickLinksView changes.
     * @param height The updated height.
     */
    void onHeightChanged(float height);
}

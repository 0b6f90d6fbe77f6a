package com.brivitra.patientengagement.homepage;

import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;

/**
 * Provides a mechanism to respond to feed actions.
 */
public interface FeedActionHandler {
    /**
     * Responds to an Action being pressed. Does nothing by default.
     *
     * @param listener the action button listener
     * @param action to be processed
     */
    default void onFeedAction(FeedActionButtonsControl.ActionButtonListener listener, Action action) { }
}

package com.brivitra.patientengagement.homepage.header;

import android.view.View;

/**
 * Header view offering a person selector; it also receives the callbacks of the selection window.
 */
public interface ProxySelectionView extends ProxySelectionCallbacks {
    void onPersonRevealStarted();

    void onProxySelectionHidden();

    View getContentView();

    /**
     * Called with the new height of the header's top bar.
     */
    void onTopBarHeightChanged(int topBarHeight);

    /**
     * Makes room for the selection window and returns true, or returns false while it cannot be
     * shown.
     */
    boolean prepareToShowProxySelection();

    void onProxySelectionHiding();

    void onHeaderLayoutChanged();

    void onProxySelectionShown();
}

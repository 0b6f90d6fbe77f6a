package com.brivitra.patientengagement.homepage.header;

import android.view.View;

/**
 * Header view offering a person selector; it also receives the callbacks of the selection window.
 */
public interface ProxySelectionView extends ProxySelectionCallbacks {
    void showSelector();

    void hideSelector();

    View getContentView();

    /**
     * Called with the new height of the header's top bar.
     */
    void onTopBarHeightChanged(int topBarHeight);

    /**
     * True while the selection window is displayed.
     */
    boolean isSelectorShown();

    void refresh();

    void dismiss();

    void close();
}

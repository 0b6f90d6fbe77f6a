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
     * Index of the person to mark as selected in the selector.
     */
    void setSelectedIndex(int newIndex);

    /**
     * True while the selection window is displayed.
     */
    boolean isSelectorShown();

    void refresh();

    void dismiss();

    void close();
}

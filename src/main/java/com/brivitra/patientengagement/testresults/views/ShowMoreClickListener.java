package com.brivitra.patientengagement.testresults.views;

import android.view.View;

/**
 * Passes the full pre text to the listener when the text or button is tapped.
 */
class ShowMoreClickListener implements View.OnClickListener {
    final ShowMoreLayoutListener layoutListener;

    ShowMoreClickListener(final ShowMoreLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public void onClick(final View view) {
        if (layoutListener.listener != null) {
            // Reports the tap through onShowMoreTapped with the pre text as its argument.
            layoutListener.listener.onShowMoreTapped(layoutListener.text);
        }
    }
}

/*
 * Decides after each layout pass of the pre text view whether the show-more control is needed,
 * using the holder's views and the listener and text it was built with. It is not removed in this
 * class, so it runs again on every later pass.
 */
package com.brivitra.patientengagement.testresults.views;

import android.view.View;
import android.view.ViewTreeObserver;

import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.testresults.interfaces.TestResultListener;

class ShowMoreLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PreTextViewHolder holder;
    final TestResultListener listener;
    final String text;

    ShowMoreLayoutListener(final PreTextViewHolder holder, final TestResultListener listener,
                           final String text) {
        this.holder = holder;
        this.listener = listener;
        this.text = text;
    }

    @Override
    public void onGlobalLayout() {
        // Ellipsized text gets the button and one shared ShowMoreClickListener on both views;
        // otherwise both click listeners are cleared.
        if (UiUtil.isEllipsized(holder.preTextView)) {
            holder.showMoreButton.setVisibility(View.VISIBLE);
            View.OnClickListener onClickListener = new ShowMoreClickListener(this);
            holder.preTextView.setOnClickListener(onClickListener);
            holder.showMoreButton.setOnClickListener(onClickListener);
        } else {
            holder.showMoreButton.setVisibility(View.GONE);
            holder.preTextView.setOnClickListener(null);
            holder.showMoreButton.setOnClickListener(null);
        }
    }
}

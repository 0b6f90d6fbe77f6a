package com.brivitra.patientengagement.core.ui.stickyheader;

import android.content.Context;
import android.view.View;

/**
 * Interface defining methods to be implemented by a sticky header delegate, which is responsible for creating and
 * binding the header views and handling sticky behavior.
 */
interface IStickyHeaderDelegate
{
    /** Returns the view to be used for all header views. */
    View getHeaderView(Context context, int orientation);

    /** Binds the given view to show the header for the given position in the data set (note that this is NOT the adapter position). */
    void bindHeaderView(View header, int headerPosition);

    /** Returns true if the given adapter position represents the start of a new section. */
    boolean isHeaderPosition(int adapterPosition);

    /** Returns an identifier for the section at the given adapter position, so the sticky header knows when to transition between sections. */
    int getHeaderId(int adapterPosition);

    /** Should check for click actions on the existing sticky header view. */
    void showStickyHeader(int headerPosition, int headerTop, View headerView);

    /** Should clear any existing sticky header view. */
    void clearStickyHeader();
}

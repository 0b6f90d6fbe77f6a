/*
 * Callbacks a sticky-header drawer uses to locate, build and bind a section's header, report where
 * the header was drawn, and clear it when no header applies.
 */
package epic.mychart.android.library.customadapters.StickyHeaderSectionAdapter;

import android.content.Context;
import android.view.View;

public interface StickyHeaderDecorator {
    View createHeaderView(Context context, int headerPosition);

    void bindHeaderView(View headerView, int headerPosition);

    boolean isHeaderPosition(int position);

    int getHeaderPositionForItem(int position);

    void onHeaderDrawn(int headerPosition, int offset, View headerView);

    void clearHeader();
}

/*
 * Deferred replacement of a section's rows: it rebuilds the item cache, then reports removedCount
 * removals and insertedCount insertions at the same offset inside the section. A full refresh is
 * done instead when the section is gone.
 */
package com.brivitra.patientengagement.core.ui.stickyheader;

import androidx.recyclerview.widget.RecyclerView;

class StickyHeaderAdapter$3 implements Runnable {
    StickyHeaderAdapter.Section section;

    int position;

    RecyclerView recyclerView;

    int removedCount;

    int insertedCount;

    StickyHeaderAdapter adapter;

    @Override
    public void run() {
        StickyHeaderAdapter.ItemCacheManager.rebuild(StickyHeaderAdapter.getItemCacheManager(adapter));
        Integer scrollTo = StickyHeaderAdapter.getSectionPosition(adapter, section);
        if (scrollTo == null) {
            adapter.notifyDataSetChanged();
        } else {
            // The scroll offset is captured before notifying; if the list was at the very top, it
            // is scrolled back there so the inserted rows do not push the view down.
            int offset = recyclerView.computeVerticalScrollOffset();
            if (removedCount > 0) {
                adapter.notifyItemRangeRemoved(scrollTo + position, removedCount);
            }
            if (insertedCount > 0) {
                adapter.notifyItemRangeInserted(scrollTo + position, insertedCount);
            }
            if (offset == 0) {
                recyclerView.scrollToPosition(0);
            }
        }
    }
}

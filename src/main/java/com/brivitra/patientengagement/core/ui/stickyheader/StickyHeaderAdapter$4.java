/*
 * Deferred update that rebuilds the item cache, then reports count items changed at position
 * within the section's adapter range. It falls back to a full refresh when the section is no
 * longer in the adapter.
 */
package com.brivitra.patientengagement.core.ui.stickyheader;

class StickyHeaderAdapter$4 implements Runnable {
    StickyHeaderAdapter.Section section;

    int position;

    int count;

    StickyHeaderAdapter adapter;

    @Override
    public void run() {
        StickyHeaderAdapter.ItemCacheManager.rebuild(StickyHeaderAdapter.getItemCacheManager(adapter));
        Integer scrollTo = StickyHeaderAdapter.getSectionPosition(adapter, section);
        if (scrollTo == null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRangeChanged(scrollTo + position, count);
        }
    }
}

/*
 * Deferred update that rebuilds the adapter's item cache, then reports count items inserted at
 * position within the section's adapter range. It falls back to a full refresh when the section is
 * no longer in the adapter.
 */
package com.brivitra.patientengagement.core.ui.stickyheader;

class StickyHeaderAdapter$1 implements Runnable {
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
            adapter.notifyItemRangeInserted(scrollTo + position, count);
        }
    }
}

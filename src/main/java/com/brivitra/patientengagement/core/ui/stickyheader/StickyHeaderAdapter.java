package com.brivitra.patientengagement.core.ui.stickyheader;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView Adapter which manages multiple sections and headers. It automatically decorates the list with the
 * sticky headers as the user scrolls.
 */
@SuppressWarnings("unused")
public abstract class StickyHeaderAdapter extends RecyclerView.Adapter implements IStickyHeaderDelegate
{
    /**
     * Built once in the constructor and returned for every getHeaderView call. It is null when the
     * deprecated constructor is used.
     */
    private final View headerView;
    private List<Section> sections = new ArrayList<>();
    private final ItemCacheManager itemCacheManager = new ItemCacheManager();
    /**
     * Weak, so the adapter does not keep a detached RecyclerView alive. It starts empty until
     * onAttachedToRecyclerView.
     */
    private WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
    private final OnItemTouchListener touchListener = new OnItemTouchListener();

    public StickyHeaderAdapter(Context context)
    {
        this.headerView = createHeaderView(context);
    }

    /** @deprecated Leaves the adapter without a header view. */
    @Deprecated
    public StickyHeaderAdapter(){
        this.headerView = null;
    }

    // Accessors used by the update runnables in this package
    static ItemCacheManager getItemCacheManager(StickyHeaderAdapter adapter)
    {
        return adapter.itemCacheManager;
    }

    static Integer getSectionPosition(StickyHeaderAdapter adapter, Section section)
    {
        return adapter.findSectionPosition(section);
    }

    /** Set the list of sections displayed in this adapter. */
    public void setSections(List<Section> sections)
    {
        // The list is copied, so later changes to the caller's list are not seen until setSections
        // is called again.
        this.sections = new ArrayList<>(sections);
        for (Section section : sections)
        {
            section.setAdapter(this);
        }
        ItemCacheManager.rebuild(itemCacheManager);
        notifyDataSetChanged();
    }

    /**
     * Called when the sticky header shown for the given section is tapped.
     */
    protected abstract void onBindStickyHeader(int position, View view);

    /**
     * A factory method to create a new header view for all sections in the adapter.
     */
    protected abstract View createHeaderView(Context context);


    @Override
    public final View getHeaderView(Context context, int position) {
        return headerView;
    }

    @Override
    public final void bindHeaderView(View header, int headerPosition) {
        // headerPosition is used as an index into sections. Out-of-range values are ignored.
        if (headerPosition >= 0 && headerPosition < sections.size()) {
            Section section = sections.get(headerPosition);
            section.onHeaderAttached(header);
        }
    }

    @Override
    public final boolean isHeaderPosition(int adapterPosition) {
        if (adapterPosition >= 0 && adapterPosition < sections.size()) {
            Section section = sections.get(adapterPosition);
            return section.hasHeader();
        }
        return false;
    }

    @Override
    public final int getHeaderId(int adapterPosition) {
        // The section index serves as the header id, so every item in one section shares an id.
        return itemCacheManager.getCache(adapterPosition).sectionIndex;
    }


    @Override
    public final void showStickyHeader(int adapterPosition, int headerTop, View headerView) {
        touchListener.reset();
        RecyclerView recyclerView = recyclerViewRef.get();
        if(recyclerView != null)
        {
            // Removing before adding keeps the touch listener registered at most once.
            recyclerView.removeOnItemTouchListener(touchListener);
            touchListener.setHeader(adapterPosition, headerTop, headerView);
            recyclerView.addOnItemTouchListener(touchListener);
        }
    }

    @Override
    public final void clearStickyHeader()
    {
        touchListener.reset();
        RecyclerView recyclerView = recyclerViewRef.get();
        if(recyclerView != null)
        {
            recyclerView.removeOnItemTouchListener(touchListener);
        }
    }

    @Override
    public final int getItemCount()
    {
        return itemCacheManager.getCount();
    }

    @Override
    public final int getItemViewType(int position)
    {
        return itemCacheManager.getCache(position).viewType;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);

        recyclerViewRef = new WeakReference<>(recyclerView);
        // A new decoration is added on each attach.
        recyclerView.addItemDecoration(new StickyHeaderItemDecoration(this));
        ItemCacheManager.rebuild(itemCacheManager);
        notifyDataSetChanged();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ItemCacheManager.ItemCache cache = itemCacheManager.getCache(position);
        // Logs and leaves the holder unbound when the cache points past the current sections.
        if (cache.sectionIndex >= sections.size())
        {
            Log.e("MyChartError", "WPStickyHeaderSectionAdapter - item cache out of date");
            return;
        }
        Section section = sections.get(cache.sectionIndex);
        if (cache.isHeader)
        {
            section.onBindHeader(holder);
        }
        else
        {
            section.onBindItem(holder, cache.itemIndex);
        }
    }

    private Integer findSectionPosition(Section section)
    {
        int sectionIndex = sections.indexOf(section);
        if (sectionIndex == -1)
        {
            return null;
        }
        return getSectionStart(sectionIndex);
    }

    /**
     * Returns the first adapter position whose section index is at least i, or the item count if
     * none is. Example: items from sections [0,0,0,2,2] (section 1 hidden) give start 3 for both i
     * = 1 and i = 2.
     */
    private int getSectionStart(int i)
    {
        Integer start = null;
        for (int j = 0; j < itemCacheManager.getCount(); j++)
        {
            if (itemCacheManager.getCache(j).sectionIndex >= i)
            {
                start = j;
                break;
            }
        }
        if (start == null)
        {
            start = itemCacheManager.getCount();
        }

        return start;
    }

    class ItemCacheManager {
        private List<ItemCache> items = new ArrayList<>();

        /**
         * Example: a section with a header and 2 items takes 3 slots: the header with itemIndex
         * -1, then itemIndex 0 and 1.
         */
        private void buildItems()
        {
            items.clear();
            for (int i = 0; i < sections.size(); i++)
            {
                Section section = sections.get(i);
                boolean hasHeader = section.hasHeader();
                for (int j = 0; j < section.getItemCount(); j++)
                {
                    ItemCache cache = new ItemCache();
                    cache.sectionIndex = i;
                    cache.isHeader = hasHeader && j == 0;
                    if (cache.isHeader)
                    {
                        cache.viewType = section.getHeaderViewType();
                        cache.itemIndex = -1;
                    }
                    else
                    {
                        cache.itemIndex = hasHeader ? j - 1 : j;
                        cache.viewType = section.getItemViewType(cache.itemIndex);
                    }
                    items.add(cache);
                }
            }
        }

        int getCount()
        {
            return items.size();
        }

        ItemCache getCache(int i)
        {
            // An index past the cached list triggers a full rebuild before the lookup.
            if (i >= items.size())
            {
                buildItems();
            }
            return items.get(i);
        }

        static void rebuild(ItemCacheManager itemCacheManager)
        {
            itemCacheManager.buildItems();
        }

        private class ItemCache
        {
            int sectionIndex = -1;
            int itemIndex = -1;
            boolean isHeader = false;
            int viewType = -1;
        }
    }

    private class OnItemTouchListener implements RecyclerView.OnItemTouchListener
    {
        private boolean pressed = false;
        private int stickyTop = 0;
        private int headerPosition = -1;
        private View headerView;

        void reset()
        {
            headerView = null;
            headerPosition = -1;
            stickyTop = 0;
        }

        void setHeader(int position, int top, View headerView)
        {
            stickyTop = top;
            headerPosition = position;
            this.headerView = headerView;
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e)
        {
            boolean result = false;
            switch (e.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // A tap counts only when both down and up land above stickyTop, the region the
                    // sticky header covers.
                    if (e.getY() < stickyTop)
                    {
                        pressed = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (e.getY() < stickyTop)
                    {
                        // Returning true on up intercepts the gesture from the list's children.
                        result = true;
                        if (pressed && headerView != null && headerPosition >= 0)
                        {
                            onBindStickyHeader(headerPosition, headerView);
                        }
                    }
                    pressed = false;
                    break;
            }
            return result;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e)
        {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
        {
        }
    }

    /**
     * A logical segmentation of the underlying dataset by section and item index.
     * Note that items specified by different sections must have non-overlapping view types.
     */
    public abstract static class Section
    {
        StickyHeaderAdapter adapter;

        /**
         * Returns the number of items in this section
         */
        public abstract int getContentCount();

        /**
         * Returns true if this section supports a header.
         */
        public abstract boolean hasHeader();

        /**
         * Returns true if this section should be shown in the list even when it contains no items.
         * <p/>
         * By default this method returns {@code false}.
         */
        @SuppressWarnings("WeakerAccess")
        public boolean isShownWhenEmpty()
        {
            return false;
        }

        /**
         * The view type of the header for this section.
         * Any header view types must be unique across all sections.
         *
         * Default value is -1.
         */
        @SuppressWarnings("WeakerAccess")
        public int getHeaderViewType()
        {
            return -1;
        }

        /**
         * Called when the adapter needs to bind the header view for this section.
         */
        public void onBindHeader(RecyclerView.ViewHolder viewHolder)
        {
        }

        /**
         * A callback for when the header is attached to the list, meant for configuring the header view for this section.
         */
        public void onHeaderAttached(View view)
        {
        }

        /**
         * Returns the view type of the item associated with {@code indexInSection}. This view type should be unique to this section.
         */
        public abstract int getItemViewType(int indexInSection);

        /**
         * Called when the adapter needs to bind the item view for the associated item.
         */
        public abstract void onBindItem(RecyclerView.ViewHolder viewHolder, int indexInSection);

        final void setAdapter(StickyHeaderAdapter parentAdapter)
        {
            adapter = parentAdapter;
        }

        /**
         * @return The number of adapter items required to display this section: {@link #getContentCount()}, plus one
         * for the header if the section has one. This value is 0 if the content count is negative, or if the section
         * is empty and shouldn't be shown when empty.
         */
        public final int getItemCount()
        {
            // Example: content count 0, shown when empty, with a header gives 1, the header alone.
            int count = getContentCount();
            if (count < 0)
            {
                return 0;
            }
            else if (count == 0 && !isShownWhenEmpty())
            {
                return 0;
            }
            else
            {
                return hasHeader() ? count + 1 : count;
            }
        }
    }
}

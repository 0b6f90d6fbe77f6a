/*
 * Flattens a list of sections, each an optional header plus content items, into RecyclerView
 * positions through a cached entry list, and answers sticky-header decorator callbacks with one
 * shared header view. setSections and onAttachedToRecyclerView rebuild the cache and refresh
 * everything. ObservableSection subscribes to a PEListObservable and turns its insert, delete,
 * replace and reset events into range notifications. Each notification is posted to the
 * RecyclerView, and when it runs it rebuilds the cache and finds the section's current position.
 * Until a RecyclerView is attached, posted changes are dropped, and taps in the drawn header area
 * are routed through HeaderTouchListener to onHeaderClicked.
 */
package epic.mychart.android.library.customadapters.StickyHeaderSectionAdapter;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.model.PEIndexRange;
import com.brivitra.patientengagement.core.mvvmObserver.IPEListEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class StickyHeaderAdapter extends RecyclerView.Adapter implements StickyHeaderDecorator {

	/**
	 * Sections in adapter order; a list index here is the sectionIndex stored in each cache entry.
	 */
	private List<SectionItem> items = new ArrayList<>();
	/**
	 * Maps adapter positions to section entries; it must be rebuilt after any section change, so
	 * every posted notification rebuilds it before notifying.
	 */
	private final ItemCache itemCache = new ItemCache();
	/**
	 * Starts empty, so every post* method returns without notifying until onAttachedToRecyclerView
	 * stores a RecyclerView.
	 */
	private WeakReference<RecyclerView> recyclerRef = new WeakReference<>(null);
	/**
	 * One view shared by all sections; bindHeaderView rebinds it for whichever section is current.
	 */
	private final View headerView;
	private final HeaderTouchListener touchListener = new HeaderTouchListener();

	/** Creates the header view once. */
	public StickyHeaderAdapter(Context context) {
		// Runs inside the superclass constructor, so subclass field initializers have not run yet
		// when createHeaderView is called.
		headerView = createHeaderView(context);
	}

	/**
	 * Creates the header view used by this adapter. Called once in the constructor.
	 */
	protected abstract View createHeaderView(Context context);

	/** Called when the user taps a header. Fires on touch-up. */
	protected abstract void onHeaderClicked(int sectionIndex, View headerView);

	// ── StickyHeaderDecorator ───────────────────────────────────────────────

	/**
	 * Returns the cached header view created once at construction.
	 */
	@Override
	public final View createHeaderView(Context context, int section) {
		// The same instance is returned for every section, whatever context and section are
		// passed.
		return headerView;
	}

	@Override
	public final void bindHeaderView(View view, int section) {
		// An out-of-range section is ignored and the view keeps its previous binding.
		if (section >= 0 && section < items.size()) {
			items.get(section).onAttachView(view);
		}
	}

	@Override
	public final boolean isHeaderPosition(int section) {
		return section >= 0 && section < items.size() && items.get(section).hasHeader();
	}

	@Override
	public final int getHeaderPositionForItem(int position) {
		// Returns the entry's section index, not an adapter position, or -1 when position is
		// outside the cache. With section 0 of header plus 2 items, position 2 gives 0.
		if (position >= 0 && position < itemCache.getCount()) {
			return itemCache.getEntry(position).sectionIndex;
		}
		return -1;
	}

	@Override
	public final void onHeaderDrawn(int section, int headerHeight, View headerView) {
		// The old press is cleared first, and the listener is removed before it is added so it is
		// registered once; with no RecyclerView the press stays cleared and taps do nothing.
		touchListener.clearPress();
		RecyclerView rv = recyclerRef.get();
		if (rv != null) {
			rv.removeOnItemTouchListener(touchListener);
			touchListener.armPress(headerHeight, section, headerView);
			rv.addOnItemTouchListener(touchListener);
		}
	}

	@Override
	public final void clearHeader() {
		// Leaves the listener unregistered and the press cleared, so taps in the former header
		// area are no longer consumed.
		touchListener.clearPress();
		RecyclerView rv = recyclerRef.get();
		if (rv != null) {
			rv.removeOnItemTouchListener(touchListener);
		}
	}

	// ── RecyclerView.Adapter ────────────────────────────────────────────────

	@Override
	public final int getItemCount() {
		return itemCache.getCount();
	}

	@Override
	public final int getItemViewType(int position) {
		// getEntry rebuilds the cache when position is past its end.
		return itemCache.getEntry(position).viewType;
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// The reference must be stored before any change is posted, or the post* methods drop the
		// change.
		recyclerRef = new WeakReference<>(recyclerView);
		recyclerView.addItemDecoration(new StickyHeaderDecoration(this));
		// The cache is rebuilt before the full refresh so getItemCount reflects the current
		// sections.
		ItemCache.refreshEntries(itemCache);
		notifyDataSetChanged();
	}

	@Override
	public final void onBindViewHolder(
			@NonNull RecyclerView.ViewHolder holder, int position) {
		final ItemCache.CacheEntry entry = itemCache.getEntry(position);
		// A cache built from an earlier, longer section list can point past items; the holder is
		// then left unbound.
		if (entry.sectionIndex >= items.size()) {
			Log.e("MyChartError", "StickyHeaderSectionAdapter - item cache out of date");
			return;
		}
		SectionItem section = items.get(entry.sectionIndex);
		if (entry.isHeader) {
			section.onBindHeader(holder);
		} else {
			section.bindContent(holder, entry.itemIndex);
		}
	}

	/**
	 * One section of the adapter: an optional header followed by content items.
	 * An instance joins an adapter via setSections(List).
	 */
	public abstract static class SectionItem {

		/**
		 * Null until attachTo runs; while null, refreshHeader does nothing and ObservableSection
		 * forwards no changes.
		 */
		StickyHeaderAdapter adapter;

		/** Pure content item count — does NOT include the header slot. */
		public abstract int getContentCount();

		/** Returns the view type for content item at position. */
		public abstract int getContentViewType(int position);

		public abstract boolean hasHeader();

		/** Notifies the adapter that this section's header has changed. */
		public final void refreshHeader() {
			if (adapter == null) {
				return;
			}

			// A header takes a position only when there is content (see getTotalCount), so offset
			// 0 with count 1 targets exactly the header entry.
			if (hasHeader() && getContentCount() > 0) {
				forwardRangeChanged(adapter, this, 0, 1);
			}
		}

		/**
		 * Returns the view type for this section's header.
		 */
		public int getHeaderType() { return -1; }

		/** Binds data to holder for the header. */
		public void onBindHeader(RecyclerView.ViewHolder holder) { }

		/**
		 * Binds this section's data to the sticky header view.
		 */
		public void onAttachView(View view) { }

		/**
		 * Binds data to holder for content, not header.
		 *
		 * @param position the content-local index (0..getContentCount() - 1)
		 */
		abstract void bindContent(RecyclerView.ViewHolder holder, int position);

		final void attachTo(StickyHeaderAdapter stickyAdapter) {
			this.adapter = stickyAdapter;
		}

		/**
		 * Total derived item count this section contributes to the adapter.
		 * Equals 0 if content count is 0 regardless of header flag.
		 * Equals getContentCount() + 1 if header and content count > 0.
		 */
		public final int getTotalCount() {
			// Example: 3 items with a header gives 4, 3 without gives 3, and 0 gives 0 even with a
			// header.
			int count = getContentCount();
			if (count <= 0) {
				return 0;
			}
			return hasHeader() ? count + 1 : count;
		}
	}

	/**
	 * A section whose content items come from a PEListObservable.
	 * Changes to the observed list are forwarded to the adapter.
	 */
	public abstract static class ObservableSection extends SectionItem {

		/**
		 * Content source; replaced by every observe call.
		 */
		private PEListObservable<Object> observable;

		public ObservableSection(PEListObservable observable) {
			this.observable = new PEListObservable<>(new ArrayList<Object>());
			// A null argument becomes an empty list, so the section starts with no content.
			observe(observable == null ? new PEListObservable<>(new ArrayList<>()) : observable);
		}

		@Override
		public final int getContentCount() {
			return observable.size();
		}

		@Override
		public final int getContentViewType(int position) {
			final Object item = getItem(position);
			// Integer.MIN_VALUE marks a null item; buildEntries skips it, so the item gets no
			// adapter position.
			return item != null ? getItemViewTypeFor(position, item) : Integer.MIN_VALUE;
		}

		public abstract int getItemViewTypeFor(int position, @NonNull Object item);

		@Override
		void bindContent(RecyclerView.ViewHolder holder, int position) {
			final Object item = getItem(position);
			if (item != null) {
				bindItem(holder, position, item);
			}
		}

		public abstract void bindItem(RecyclerView.ViewHolder holder, int position, @NonNull Object item);

		public final void observe(PEListObservable<Object> observable) {
			this.observable = observable;

			// Clears registrations held under this section before it subscribes again with itself
			// as the owner.
			PEBindingManager.unregister(this);

			// The owner passed is this, which is why each callback casts its object argument to
			// ObservableSection.
			observable.subscribeWithInitial(this, new IPEListEventListener<Object, Object>() {
				@Override
				public void onChange(Object object, List<Object> items, List<Object> oldItems) {
					handleChange((ObservableSection) object, items, oldItems);
				}

				@Override
				public void onReplace(Object object, List<Object> items, List<Object> oldItems, PEIndexRange indexRange, PEIndexRange oldRange) {
					handleReplace((ObservableSection) object, items, oldItems, indexRange, oldRange);
				}

				@Override
				public void onDelete(Object object, List<Object> items, List<Object> oldItems, PEIndexRange indexRange) {
					handleDelete((ObservableSection) object, items, oldItems, indexRange);
				}

				@Override
				public void onInsert(Object object, List<Object> items, List<Object> oldItems, PEIndexRange indexRange) {
					handleInsert((ObservableSection) object, items, oldItems, indexRange);
				}

				public void handleChange(ObservableSection object, List<Object> items, List<Object> oldItems) {
					dispatchReset(object, items);
				}

				// Deletes go through dispatchRemove, which ends in a
				// range-removed notification.
				public void handleDelete(ObservableSection object, List<Object> items, List<Object> oldItems, PEIndexRange indexRange) {
					dispatchRemove(object, items, indexRange.getStartIndex(), indexRange.getLength());
				}

				// Inserts go through dispatchInsert, which ends in a range-inserted notification.
				public void handleInsert(ObservableSection object, List<Object> items, List<Object> oldItems, PEIndexRange indexRange) {
					dispatchInsert(object, items, indexRange.getStartIndex(), indexRange.getLength());
				}

				public void handleReplace(ObservableSection object, List<Object> items, List<Object> oldItems, PEIndexRange indexRange, PEIndexRange oldRange) {
					// A replace that moves the start index resets the whole section; one at the
					// same start is sent as a remove followed by an insert at that start.
					if (indexRange.getStartIndex() != oldRange.getStartIndex()) {
						dispatchReset(object, items);
					} else {
						dispatchMove(object, items, indexRange.getStartIndex(), indexRange.getLength(), oldRange.getLength());
					}
				}
			});
		}

		private void onItemsMoved(List<Object> items, int start, int oldItemCount, int newItemCount) {
			// An empty event list or an empty source resets the whole section instead of notifying
			// a range.
			if (items == null || items.size() == 0 || observable.size() == 0) { notifyAllItems(items); }
			else {
				// Content index 0 sits after the header entry, so start 2 with a header becomes
				// offset 3.
				start = hasHeader() ? start + 1 : start;
				if (adapter != null) {
					forwardRangeMoved(adapter, this, start, oldItemCount, newItemCount);
				}
			}
		}

		private void onItemsInserted(List<Object> items, int start, int count) {
			if (items == null || items.size() == 0) { notifyAllItems(items); }
			else {
				start = hasHeader() ? start + 1 : start;
				if (adapter != null) {
					forwardRangeInserted(adapter, this, start, count);
				}
			}
		}

		private void onItemsRemoved(List<Object> items, int start, int count) {
			// Once the source is empty the header entry also disappears (getTotalCount is 0), so a
			// full reset is needed instead of a range removal.
			if (observable.size() == 0) { notifyAllItems(items); }
			else {
				start = hasHeader() ? start + 1 : start;
				if (adapter != null) {
					forwardRangeRemoved(adapter, this, start, count);
				}
			}
		}

		private int countItems(List<Object> items) {
			if (items == null) {
				return 0;
			}
			int count = items.size();
			// Like getTotalCount, an empty list counts as 0 even with a header.
			return hasHeader() && count > 0 ? count + 1 : count;
		}

		private void notifyAllItems(List<Object> items) {
			final int newCount = countItems(items);
			final int oldCount = countItems(observable.getItems());
			if (adapter != null) {
				// Resets from offset 0, with counts from countItems for the event's list and for
				// the source's current list.
				forwardRangeMoved(adapter, this, 0, newCount, oldCount);
			}
		}

		private Object getItem(int position) {
			// The position is content-local, not an adapter position.
			return observable.get(position);
		}

		static void dispatchRemove(ObservableSection section, List<Object> items, int start, int count) {
			section.onItemsRemoved(items, start, count);
		}

		static void dispatchInsert(ObservableSection section, List<Object> items, int start, int count) {
			section.onItemsInserted(items, start, count);
		}

		static void dispatchReset(ObservableSection section, List<Object> items) {
			section.notifyAllItems(items);
		}

		static void dispatchMove(ObservableSection section, List<Object> items, int start, int oldItemCount, int newItemCount) {
			section.onItemsMoved(items, start, oldItemCount, newItemCount);
		}
	}

	/**
	 * Sets the sections managed by this adapter.
	 */
	public final void setSections(List<SectionItem> sections) {
		// The sections are copied, so later changes to the caller's list do not reach the adapter
		// without another setSections call.
		items = new ArrayList<>(sections);

		for (SectionItem item : sections) {
			item.attachTo(this);
		}

		// Each section is attached before the rebuild, so refreshHeader and observable events can
		// forward changes from now on.
		ItemCache.refreshEntries(itemCache);
		notifyDataSetChanged();
	}

	private void postRangeInserted(SectionItem section, int headerOffset, int itemCount) {
		final RecyclerView recyclerView = recyclerRef.get();
		if (recyclerView == null) { return; }
		// Runs later on the view's thread, so the cache and the section's position are read when
		// the change is applied, not when it was reported.
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				ItemCache.refreshEntries(itemCache);
				// Clearing the pool stops views held for the old layout from being reused.
				recyclerView.getRecycledViewPool().clear();

				final Integer position = findSectionPosition(section);
				// A section no longer in items has no position, so the whole list is refreshed.
				if (position == null) { notifyDataSetChanged(); }
				else { notifyItemRangeInserted(position + headerOffset, itemCount); }
			}
		});
	}

	private void postRangeChanged(SectionItem section, int headerOffset, int itemCount) {
		final RecyclerView recyclerView = recyclerRef.get();
		if (recyclerView == null) { return; }
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				ItemCache.refreshEntries(itemCache);
				recyclerView.getRecycledViewPool().clear();

				final Integer position = findSectionPosition(section);
				if (position == null) { notifyDataSetChanged(); }
				else { notifyItemRangeChanged(position + headerOffset, itemCount); }
			}
		});
	}

	private void postRangeMoved(SectionItem section, int headerOffset, final int oldItemCount, final int newItemCount) {
		final RecyclerView recyclerView = recyclerRef.get();
		if (recyclerView == null) { return; }

		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				ItemCache.refreshEntries(itemCache);
				recyclerView.getRecycledViewPool().clear();

				final Integer position = findSectionPosition(section);
				if (position == null) { notifyDataSetChanged(); }
				else {
					// The scroll offset is read before the changes; if the list was at the top, it
					// is scrolled back to position 0 after the removal and insertion.
					final int scroll = recyclerView.computeVerticalScrollOffset();
					if (oldItemCount > 0) {
						// The removal and the insertion start at the same position, so the net
						// effect swaps one block of oldItemCount entries for newItemCount entries.
						notifyItemRangeRemoved(
								position + headerOffset,
								oldItemCount);
					}
					if (newItemCount > 0) {
						notifyItemRangeInserted(
								position + headerOffset,
								newItemCount);
					}
					if (scroll == 0) {
						recyclerView.scrollToPosition(0);
					}
				}
			}
		});
	}

	private void postRangeRemoved(SectionItem section, int headerOffset, int itemCount) {
		final RecyclerView recyclerView = recyclerRef.get();
		if (recyclerView == null) { return; }

		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				ItemCache.refreshEntries(itemCache);
				recyclerView.getRecycledViewPool().clear();

				final Integer position = findSectionPosition(section);
				if (position == null) { notifyDataSetChanged(); }
				else { notifyItemRangeRemoved(position + headerOffset, itemCount); }
			}
		});
	}

	/**
	 * Static forwards let section classes reach the adapter's private post methods.
	 */
	static void forwardRangeRemoved(StickyHeaderAdapter adapter, SectionItem section, int headerOffset, int itemCount) {
		adapter.postRangeRemoved(section, headerOffset, itemCount);
	}

	static void forwardRangeInserted(StickyHeaderAdapter adapter, SectionItem section, int headerOffset, int itemCount) {
		adapter.postRangeInserted(section, headerOffset, itemCount);
	}

	static void forwardRangeChanged(StickyHeaderAdapter adapter, SectionItem section, int headerOffset, int itemCount) {
		adapter.postRangeChanged(section, headerOffset, itemCount);
	}

	static void forwardRangeMoved(StickyHeaderAdapter adapter, SectionItem section, int headerOffset, int oldItemCount, int newItemCount) {
		adapter.postRangeMoved(section, headerOffset, oldItemCount, newItemCount);
	}

	/**
	 * Builds and caches a flat list of entries from all sections.
	 * Each entry knows which section it belongs to and whether it is a header or content item.
	 * A section contributes a header entry if it has one, plus one entry per content item
	 * whose view type is not Integer.MIN_VALUE.
	 */
	private class ItemCache {

		/**
		 * A header entry keeps itemIndex -1; content entries hold the content-local index passed
		 * to bindContent.
		 */
		private class CacheEntry {
			int sectionIndex = -1;
			int itemIndex = -1;
			boolean isHeader = false;
			int viewType = -1;
		}

		private List<CacheEntry> entries = new ArrayList<>();

		int getCount() {
			return entries.size();
		}

		CacheEntry getEntry(int position) {
			// A position past the end triggers a rebuild first; if it is still past the end,
			// ArrayList.get throws IndexOutOfBoundsException.
			if (position >= entries.size()) {
				buildEntries();
			}
			return entries.get(position);
		}

		private void buildEntries() {
			entries.clear();
			for (int sectionIndex = 0; sectionIndex < items.size(); sectionIndex++) {
				SectionItem section = items.get(sectionIndex);
				boolean hasHeader = section.hasHeader();
				// Because skipped items add no entry, the cache can be shorter than the sum of
				// getTotalCount. Header plus 3 items with the middle one null gives the header,
				// item 0 and item 2.
				for (int i = 0; i < section.getTotalCount(); i++) {
					CacheEntry entry = new CacheEntry();
					entry.sectionIndex = sectionIndex;
					entry.isHeader = hasHeader && i == 0;
					if (entry.isHeader) {
						entry.viewType = section.getHeaderType();
						entry.itemIndex = -1;
					} else {
						int itemPos = hasHeader ? i - 1 : i;
						int viewType = section.getContentViewType(itemPos);
						if (viewType == Integer.MIN_VALUE) { continue; }
						entry.itemIndex = itemPos;
						entry.viewType = viewType;
					}
					entries.add(entry);
				}
			}
		}


		/** Rebuilds flat entry list from all sections. */
		static void refreshEntries(ItemCache itemCache) {
			itemCache.buildEntries();
		}
	}

	private Integer findSectionPosition(SectionItem section) {
		// indexOf matches by equals, and a section missing from items yields null.
		int sectionIndex = items.indexOf(section);
		if (sectionIndex == -1) {
			return null;
		}
		return findFirstEntryFrom(sectionIndex);
	}

	private int findFirstEntryFrom(int startSectionIndex) {
		int indexOfFirstEntrySeen = 0;
		// Linear scan for the first entry whose section is at or after startSectionIndex. With
		// section 0 as header plus 2 items, section 1 empty, and section 2 as 3 items, start 1
		// gives 3.
		while (indexOfFirstEntrySeen < itemCache.getCount()) {
			if (itemCache.getEntry(indexOfFirstEntrySeen).sectionIndex >= startSectionIndex) { break; }
			indexOfFirstEntrySeen += 1;
		}
		// If the section and all later ones have no entries, the result is the count, which is the
		// end of the list.
		return indexOfFirstEntrySeen >= itemCache.getCount() ? itemCache.getCount() : indexOfFirstEntrySeen;
	}

	/** Turns taps on the sticky header area into header clicks. */
	private class HeaderTouchListener implements RecyclerView.OnItemTouchListener {

		// set when a touch starts inside the header area
		private boolean armed = false;
		/**
		 * Header height from the last draw; touches with y above it count as on the header, and 0
		 * after clearPress matches no touch.
		 */
		private int pressY = 0;
		private int pressPosition = -1;
		private View pressedView;

		void armPress(int headerHeight, int position, View headerView) {
			pressY = headerHeight;
			pressPosition = position;
			pressedView = headerView;
		}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
			// ACTION_DOWN: arm if the touch starts on the header area
			// ACTION_UP:   fire a header click if armed, and consume any release on the header area
			final int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				// Only a press that starts in the header area arms a click.
				if (event.getY() < pressY) {
					armed = true;
				}
			} else if (action == MotionEvent.ACTION_UP) {
				boolean tapInArea = event.getY() < pressY;
				// A click needs the press to have started in the area and the release to end there
				// too, with a header armed by onHeaderDrawn.
				if (tapInArea && armed && pressedView != null && pressPosition >= 0) {
					onHeaderClicked(pressPosition, pressedView);
				}
				armed = false;
				// Returning true intercepts the release, so rows under the header area do not
				// receive it; later events go to the empty onTouchEvent.
				return tapInArea;
			}
			return false;
		}

		@Override
		public void onTouchEvent(RecyclerView rv, MotionEvent event) { }

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallow) { }

		/**
		 * The armed flag is left as it is; the next ACTION_UP resets it.
		 */
		void clearPress() {
			pressY = 0;
			pressPosition = -1;
			pressedView = null;
		}
	}
}

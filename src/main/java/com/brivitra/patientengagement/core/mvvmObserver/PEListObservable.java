package com.brivitra.patientengagement.core.mvvmObserver;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Observable list that can be bound to other components. A component subscribed to the list will be notified
 * when elements are inserted, replaced, deleted, or when the list is reset.
 * <b>All list mutations should go through this component, or else your bindings won't update.</b>
 * </p>
 *
 * @param <Element> The type of the list's elements
 */
public class PEListObservable<Element> extends PEObservable<PEListBinding<Element>> implements Iterable<Element>{

   private List<Element> items;

	/**
	 * Builds the list with items
	 *
	 * @param items The items to build the list with
	 */
   public PEListObservable(List<Element> items) {
		// Copied so that later changes to the caller's list do not bypass notifications.
		this.items = new ArrayList<>(items);
   }

   /**
    * Static accessor so the closures read the live list at notification time.
    */
   static List peekItems(PEListObservable instance){
      return instance.items;
   }

	/**
	 * Gets the item at an index
	 *
	 * @param index The index to get
	 * @return The item at index
	 */
   public Element get(int index){
      // Out-of-range indexes return null instead of throwing.
      return index>=0&&index<items.size()?items.get(index):null;
   }

	/**
	 * Fetches the iterator for the list
	 *
	 * @return Iterator for list items
	 */
	@Override
   public Iterator<Element> iterator(){
      // Removing through this iterator changes the list without notifying bindings.
      return items.iterator();
   }

   public Element last() {
      return items.size() == 0 ? null : items.get(items.size() - 1);
   }

	/**
	 * Appends another list to this list, notifying listeners using insert notification
	 *
	 * @param items The items to append
	 */
   public void append(List<Element> items){
      final List<Element> oldItems = new ArrayList<>(this.items);
      // The range starts at the old size and spans the appended count; appending 2 to a list of 3
      // gives start 3, count 2.
      final PEIndexRange range = new PEIndexRange(this.items.size(), items.size());
      this.items.addAll(items);
      forEachBinding(new IAction<PEListBinding<Element>>() {
         @Override
         public void accept(PEListBinding binding) {
            // oldItems is a snapshot, while newItems is the live list itself.
            binding.insertDelegate.invoke(new PEListBinding.PEInsertOutputs<>(oldItems, peekItems(PEListObservable.this), range));
         }
      });
   }

   public void subscribeWithInitial(Object binder, IPEListEventListener<Object, Element> targetListener) {
      PEListBinding<Element> binding = new PEListBinding<>(binder, targetListener);
      addBinding(binding);
      // The initial call passes null as the old list.
      binding.changeDelegate.invoke(new PEListBinding.PEChangeOutputs<>(null, this.items));
   }

   /**
    * Same as {@link #subscribeWithInitial}, for a listener typed by its binder.
    */
   @SuppressWarnings("unchecked")
   public <T> void bindAndNotify(T binder, IPEListEventListener<T, Element> targetListener) {
      subscribeWithInitial(binder, (IPEListEventListener) targetListener);
   }

   public <T> void bindListTo(T binder, IPEListEventListener<T, Element> targetListener) {
      bindAndNotify(binder, targetListener);
   }

   /**
    * Same as {@link #append(List)}.
    */
   public void addAll(List<Element> items) {
      append(items);
   }

   /**
    * Same as {@link #reset(List)}.
    */
   public void setItems(List<Element> items) {
      reset(items);
   }

	/**
	 * Returns the live list; mutations through it skip notifications.
	 */
	public List<Element> getItems() {
		return items;
	}

	/**
	 * The clear method removes all the items from the list, notifying any listeners with a delete change
	 */
	public void clear(){
		final List<Element> oldItems = new ArrayList<>(this.items);
		// The range covers the whole old list from 0; a clear on an empty list still notifies with
		// a count of 0.
		final PEIndexRange range = new PEIndexRange(0, this.items.size());
		this.items.clear();
		forEachBinding(new IAction<PEListBinding<Element>>() {
			@Override
			public void accept(PEListBinding binding) {
				binding.deleteDelegate.invoke(new PEListBinding.PEDeleteOutputs<>(oldItems, peekItems(PEListObservable.this), range));
			}
		});
	}

	/**
	 * Fetches the size of the list
	 */
	public int size(){
		return this.items.size();
	}

	public void set(final int index, final Element item) {
		// Replaces one element through replaceRange, so listeners get a replace notification.
		replaceRange(new PEIndexRange(index, 1), new ArrayList<Element>() {{ add(item); }});
	}

   /**
    * Replaces a range of objects in the list with new objects, notifying any listeners using replace notification
    *
    * @param range The index range to purge from the list
    * @param items The items to append in place of the range
    */
   public void replaceRange(final PEIndexRange range, List<Element> items) {
      final List<Element> oldItems = new ArrayList<>(this.items);
      // Out-of-bounds ranges return silently with no change and no notification.
      if(range.getStartIndex() < 0 || range.getEndIndex() > this.items.size()) return;
      // Replacing indexes 1 to 3 (count 2) with 3 items gives a newRange of start 1, count 3.
      final PEIndexRange newRange = new PEIndexRange(range.getStartIndex(), items.size());
      // Removes from the end backwards so earlier indexes stay valid while removing.
      for (int i=range.getEndIndex()-1; i>=range.getStartIndex(); i--) {
         this.items.remove(i);
      }
      this.items.addAll(range.getStartIndex(), items);
      forEachBinding(new IAction<PEListBinding<Element>>() {
         @Override
         public void accept(PEListBinding binding) {
            binding.replaceDelegate.invoke(new PEListBinding.PEReplaceOutputs<>(oldItems, peekItems(PEListObservable.this), range, newRange));
         }
      });
   }

	/**
	 * Resets the entire list with the list of objects provided, notifying any listeners using a change notification.
	 *
	 * @param items The objects to replace the list with
	 */
   public void reset(List<Element> items){
      // The old list instance is handed over directly, without a copy, since the field then points
      // to a new copy.
      final List<Element> oldItems = this.items;
      this.items = new ArrayList<>(items);
      forEachBinding(new IAction<PEListBinding<Element>>() {
         @Override
         public void accept(PEListBinding binding) {
            binding.changeDelegate.invoke(new PEListBinding.PEChangeOutputs<>(oldItems, peekItems(PEListObservable.this)));
         }
      });
   }
}

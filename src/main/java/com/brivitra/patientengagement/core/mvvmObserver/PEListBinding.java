/*
 * Pairs one observer with four weakly bound delegates, one per kind of list notification; each
 * delegate unpacks its outputs object and calls the matching IPEListEventListener method.
 * PEListObservable picks the delegate: reset and subscribeWithInitial use change, append uses
 * insert, clear uses delete, and replaceRange and set use replace. Each outputs object carries the
 * list before the mutation and the observable's current list.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import java.util.List;

final class PEListBinding<Element> extends PEBinding {
   /**
    * oldItems is null on the initial notification from subscribeWithInitial; otherwise it is the
    * previous list.
    */
   static class PEChangeOutputs<Element> {
      List<Element> oldItems;
      List<Element> newItems;

      PEChangeOutputs(List<Element> oldItems, List<Element> newItems) {
         this.oldItems = oldItems;
         this.newItems = newItems;
      }
   }

   /**
    * The range starts at the old size and counts the appended items; for example, appending 2
    * items to a 3-item list gives start 3, count 2.
    */
   static class PEInsertOutputs<Element> {
      List<Element> oldItems;
      List<Element> newItems;
      PEIndexRange range;

      PEInsertOutputs(List<Element> oldItems, List<Element> newItems, PEIndexRange range) {
         this.oldItems = oldItems;
         this.newItems = newItems;
         this.range = range;
      }
   }

   /**
    * From clear, the range starts at 0 and counts every removed item, so clearing a 5-item list
    * gives start 0, count 5.
    */
   static class PEDeleteOutputs<Element> {
      List<Element> oldItems;
      List<Element> newItems;
      PEIndexRange range;

      PEDeleteOutputs(List<Element> oldItems, List<Element> newItems, PEIndexRange range) {
         this.oldItems = oldItems;
         this.newItems = newItems;
         this.range = range;
      }
   }

   /**
    * Both ranges share the start index; set(4, x) gives start 4, count 1 for each. The constructor
    * takes oldRange before newRange.
    */
   static class PEReplaceOutputs<Element> {
      List<Element> oldItems;
      List<Element> newItems;
      PEIndexRange oldRange, newRange;

      PEReplaceOutputs(List<Element> oldItems, List<Element> newItems, PEIndexRange oldRange, PEIndexRange newRange) {
         this.oldItems = oldItems;
         this.newItems = newItems;
         this.newRange = newRange;
         this.oldRange = oldRange;
      }
   }

   final PEDelegated<PEChangeOutputs<Element>> changeDelegate = new PEDelegated<>();
   final PEDelegated<PEInsertOutputs<Element>> insertDelegate = new PEDelegated<>();
   final PEDelegated<PEDeleteOutputs<Element>> deleteDelegate = new PEDelegated<>();
   final PEDelegated<PEReplaceOutputs<Element>> replaceDelegate = new PEDelegated<>();

   /**
    * Listener for an observable list
    */
   PEListBinding(Object observer, final IPEListEventListener<Object, Element> listener) {
      super(observer);
      changeDelegate.bind(observer, new PEDelegated.IPEDelegatedCallback<Object, PEChangeOutputs<Element>>() {
         @Override
         public void onInvoke(Object observer, PEChangeOutputs<Element> outputs) {
            // Expects non-null outputs; unlike PEChangeBinding, there is no null case here.
            listener.onChange(observer, outputs.oldItems, outputs.newItems);
         }
      });
      insertDelegate.bind(observer, new PEDelegated.IPEDelegatedCallback<Object, PEInsertOutputs<Element>>() {
         @Override
         public void onInvoke(Object observer, PEInsertOutputs<Element> outputs) {
            listener.onInsert(observer, outputs.oldItems, outputs.newItems, outputs.range);
         }
      });
      deleteDelegate.bind(observer, new PEDelegated.IPEDelegatedCallback<Object, PEDeleteOutputs<Element>>() {
         @Override
         public void onInvoke(Object observer, PEDeleteOutputs<Element> outputs) {
            listener.onDelete(observer, outputs.oldItems, outputs.newItems, outputs.range);
         }
      });
      replaceDelegate.bind(observer, new PEDelegated.IPEDelegatedCallback<Object, PEReplaceOutputs<Element>>() {
         @Override
         public void onInvoke(Object observer, PEReplaceOutputs<Element> outputs) {
            listener.onReplace(observer, outputs.oldItems, outputs.newItems, outputs.oldRange, outputs.newRange);
         }
      });
   }
}

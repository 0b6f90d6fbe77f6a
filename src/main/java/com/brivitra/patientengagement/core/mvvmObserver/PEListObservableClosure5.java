/*
 * Insert-notification action: hands each binding the stored items as the old list, the owner's
 * current list and the stored range.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import java.util.List;

class PEListObservableClosure5 implements PEObservable.IAction<PEListBinding<Object>> {
   List items;
   PEIndexRange range;
   PEListObservable owner;

   @Override
   public void accept(PEListBinding binding) {
      binding.insertDelegate.invoke(new PEListBinding.PEInsertOutputs<>(items, PEListObservable.peekItems(owner), range));
   }
}

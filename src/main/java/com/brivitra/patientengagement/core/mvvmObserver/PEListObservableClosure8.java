/*
 * Delete-notification action: hands each binding the stored items as the old list, the owner's
 * current list and the stored range.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import java.util.List;

class PEListObservableClosure8 implements PEObservable.IAction<PEListBinding<Object>> {
   List items;
   PEIndexRange range;
   PEListObservable owner;

   @Override
   public void accept(PEListBinding binding) {
      binding.deleteDelegate.invoke(new PEListBinding.PEDeleteOutputs<>(items, PEListObservable.peekItems(owner), range));
   }
}

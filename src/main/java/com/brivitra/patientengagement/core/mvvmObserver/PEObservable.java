/*
 * Base for every observable. It keeps bindings in a list, prunes bindings whose observer was
 * collected before each dispatch, and mirrors each bind and unbind in PEBindingManager so an
 * observer can be unregistered from every observable at once. Subclasses store bindings with
 * addBinding and notify through forEachBinding.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

import com.brivitra.patientengagement.core.utilities.ListUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class PEObservable<BindingType extends PEBinding> {

   private List<BindingType> observers;

   interface IAction<BindingType> {
      void accept(BindingType binding);
   }

   public PEObservable() {
      observers = new ArrayList<>();
   }

   /**
    * Dead bindings are removed before any callback, so the action runs only for bindings whose
    * observer was alive at filter time.
    */
   void forEachBinding(IAction<BindingType> action) {
      observers = ListUtil.filterList(observers, new ListUtil.IConditionalPredicate<BindingType>() {
         @Override
         public boolean apply(PEBinding binding) {
            boolean isAlive = binding.isAlive();
            return isAlive;
         }
      });
      if(observers == null) observers = new ArrayList<>();
      for (PEBinding observer : observers) {
         BindingType theBinding = (BindingType)observer;
         action.accept(theBinding);
      }
   }

   /**
    * Removes every binding for target, then clears the matching pair in PEBindingManager.
    */
   public void unbind(final Object target) {
      observers = ListUtil.filterList(observers, new ListUtil.IConditionalPredicate<BindingType>() {
         @Override
         public boolean apply(PEBinding binding) {
            return !binding.isBoundTo(target);
         }
      });
      PEBindingManager.unbind(target, this);
   }

   void addBinding(PEBinding binding) {
      final Object target = binding.getTarget();
      if(target == null) return;

      // Drop dead bindings and any earlier binding for the same target
      observers = ListUtil.filterList(observers, new ListUtil.IConditionalPredicate<BindingType>() {
         @Override
         public boolean apply(PEBinding binding) {
            Object objectBoundTo = binding.getTarget();
            return objectBoundTo == null ? false : objectBoundTo != target;
         }
      });
      if(observers == null) observers = new ArrayList<>();
      // Each observer therefore has at most one binding per observable; subscribing again with the
      // same binder replaces the earlier listener.
      observers.add((BindingType)binding);
      PEBindingManager.bind(target, this);
   }
}

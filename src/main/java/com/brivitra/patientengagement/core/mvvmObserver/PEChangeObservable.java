/*
 * Holds one value and notifies bound observers with the old and new value on every setValue.
 * Subscribing stores a PEChangeBinding through addBinding, which replaces any earlier binding for
 * the same observer; the initial-value path then sends the current value at once, with null as the
 * old value.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

public final class PEChangeObservable<Value> extends PEObservable<PEChangeBinding<Value>> {
   private Value value;

   public PEChangeObservable(Value value) {
      this.value = value;
   }

   /**
    * Static accessor read inside the setValue callback, so each binding gets the value current
    * when it is notified.
    */
   static Object peekValue(PEChangeObservable instance) {
      return instance.value;
   }

   public void subscribe(Object binder, IPEChangeEventListener<Object, Value> targetListener) {
      addBinding(new PEChangeBinding<>(binder, targetListener));
   }

   /**
    * Only the new binding gets the initial call, as (null, current value). With a null binder,
    * addBinding stores nothing and the delegate's weak referent is null, so no callback happens.
    */
   public void subscribeWithInitial(Object binder, IPEChangeEventListener<Object, Value> targetListener) {
      PEChangeBinding binding = new PEChangeBinding<>(binder, targetListener);
      addBinding(binding);
      binding.delegate.invoke(new PEChangeBinding.PEChangeOutputs<>(null, value));
   }

   /**
    * The names below are how views bind to a value: each gets the current value at once and every
    * change after it; bindForChanges gets only the changes.
    */
   @SuppressWarnings("unchecked")
   public <T> void bind(T binder, IPEChangeEventListener<T, Value> targetListener) {
      // The raw cast lets a T-typed listener be stored as an Object-typed one; the observer passed
      // back is this same binder, so T still holds.
      subscribeWithInitial(binder, (IPEChangeEventListener) targetListener);
   }

   public <T> void observe(T binder, IPEChangeEventListener<T, Value> targetListener) {
      bind(binder, targetListener);
   }

   public <T> void bindTo(T binder, IPEChangeEventListener<T, Value> targetListener) {
      bind(binder, targetListener);
   }

   public <T> void bindTarget(T binder, IPEChangeEventListener<T, Value> targetListener) {
      bind(binder, targetListener);
   }

   public <T> void addObserver(T binder, IPEChangeEventListener<T, Value> targetListener) {
      bind(binder, targetListener);
   }

   public <T> void addChangeListener(T binder, IPEChangeEventListener<T, Value> targetListener) {
      bind(binder, targetListener);
   }

   public <T> void bindAndNotify(T binder, IPEChangeEventListener<T, Value> targetListener) {
      bind(binder, targetListener);
   }

   @SuppressWarnings("unchecked")
   public <T> void bindForChanges(T binder, IPEChangeEventListener<T, Value> targetListener) {
      subscribe(binder, (IPEChangeEventListener) targetListener);
   }

   public Value getValue() {
      return value;
   }

   /**
    * There is no equality check, so setting the same value still notifies every live binding, each
    * with the old value captured before the assignment.
    */
   public void setValue(final Value value) {
      final Value oldValue = this.value;
      this.value = value;
      forEachBinding(new IAction<PEChangeBinding<Value>>() {
         @Override
         public void accept(PEChangeBinding binding) {
            binding.delegate.invoke(new PEChangeBinding.PEChangeOutputs<>(oldValue, PEChangeObservable.peekValue(PEChangeObservable.this)));
         }
      });
   }
}

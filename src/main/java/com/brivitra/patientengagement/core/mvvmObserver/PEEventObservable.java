package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * Observable event with no parameters that can be bound to other components.
 */
public final class PEEventObservable extends PEObservable<PEEventBinding> {

   public void subscribe(Object binder, IPEEventListener targetListener) {
      addBinding(new PEEventBinding(binder, targetListener));
   }

   /**
    * Same as {@link #subscribe}, for a listener typed by its binder.
    */
   public <T> void bind(T binder, IPEEventListener<T> targetListener) {
      subscribe(binder, targetListener);
   }

   /**
    * Notifies each live binding in subscription order; dead bindings are pruned first.
    */
   public void raise() {
      forEachBinding(new IAction<PEEventBinding>() {
         @Override
         public void accept(PEEventBinding binding) {
            binding.delegate.invoke();
         }
      });
   }
}

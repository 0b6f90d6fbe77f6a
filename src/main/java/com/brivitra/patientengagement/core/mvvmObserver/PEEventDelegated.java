package com.brivitra.patientengagement.core.mvvmObserver;

import java.lang.ref.WeakReference;

/**
 * Binds event listener callbacks with weak references to the owning object, only
 * calling back into the method if the associated object has not been garbage collected.
 */
final class PEEventDelegated {
   /**
    * Callback for events with no payload; receives only the live observer.
    */
   interface IPEDelegatedCallback<ObserverType> {
      void onInvoke(ObserverType object);
   }

   private interface IPEDelegatedCallbackInternal {
      void invoke();
   }

   /**
    * Null until bind is called; invoke before bind throws NullPointerException.
    */
   private IPEDelegatedCallbackInternal callback;

   /**
    * Binds a callback with the generic event listener interface
    *
    * @param observer  The object that will receive the callback if it is not garbage collected
    * @param targetCallback The callback binding
    */
   void bind(final Object observer, final IPEDelegatedCallback targetCallback) {
      // Weak, so the delegate does not keep the observer alive.
      final WeakReference ref = new WeakReference(observer);
      this.callback = new IPEDelegatedCallbackInternal() {
         @Override
         public void invoke() {
            Object object = ref.get();
            // Events for a collected observer are dropped without error.
            if (object != null) {
               targetCallback.onInvoke(object);
            }
         }
      };
   }

   /**
    * Invoke the callback
    */
   void invoke() {
      this.callback.invoke();
   }
}

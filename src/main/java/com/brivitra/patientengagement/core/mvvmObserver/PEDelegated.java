package com.brivitra.patientengagement.core.mvvmObserver;

import java.lang.ref.WeakReference;

/**
 * Binds event listener callbacks with weak references to the owning object, only
 * calling back into the method if the associated object has not been garbage collected.
 *
 * @param <Outputs> The type of the output values passed to the callback
 */
final class PEDelegated<Outputs> {
   /**
    * Public-facing callback that receives the live observer along with the outputs.
    */
   interface IPEDelegatedCallback<ObserverType, Outputs> {
      void onInvoke(ObserverType object, Outputs outputs);
   }

   /**
    * Wraps the weak-reference check so callers only pass outputs.
    */
   private interface IPEDelegatedCallbackInternal<Outputs> {
      void invoke(Outputs outputs);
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
      // Weak, so a pending delegate never keeps the observer from being collected.
      final WeakReference ref = new WeakReference(observer);
      this.callback = new IPEDelegatedCallbackInternal<Outputs>() {
         @Override
         public void invoke(Outputs outputs) {
            Object object = ref.get();
            // Once the observer is collected, invocations are dropped silently.
            if (object != null) {
               targetCallback.onInvoke(object, outputs);
            }
         }
      };
   }

   /**
    * Invoke the callback
    *
    * @param outputs The outputs for the callback
    */
   void invoke(Outputs outputs) {
      this.callback.invoke(outputs);
   }
}

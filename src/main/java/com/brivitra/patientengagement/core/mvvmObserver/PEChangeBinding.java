/*
 * Wraps an IPEChangeEventListener in a PEDelegated, so a value change reaches the listener only
 * while the observer is uncollected. The observable invokes the delegate with a PEChangeOutputs
 * pair of old and new values.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * Binding that forwards value changes to a change listener
 *
 * @param <Value> Type of object represented by the observable
 */
final class PEChangeBinding<Value> extends PEBinding {
   PEDelegated<PEChangeOutputs<Value>> delegate;

   static class PEChangeOutputs<Value> {
      Value oldValue;
      Value newValue;

      PEChangeOutputs(Value oldValue, Value newValue) {
         this.oldValue = oldValue;
         this.newValue = newValue;
      }
   }

   PEChangeBinding(Object observer, final IPEChangeEventListener<Object, Value> listener) {
      super(observer);
      delegate = new PEDelegated<>();
      delegate.bind(observer, new PEDelegated.IPEDelegatedCallback<Object, PEChangeOutputs<Value>>() {
         @Override
         public void onInvoke(Object observer, PEChangeOutputs<Value> outputs) {
            // A null outputs object still notifies, with both values null.
            if (outputs == null) {
               listener.onChange(observer, null, null);
            } else {
               listener.onChange(observer, outputs.oldValue, outputs.newValue);
            }
         }
      });
   }
}

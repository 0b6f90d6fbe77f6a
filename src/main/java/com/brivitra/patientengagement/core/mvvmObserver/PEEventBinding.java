/*
 * Wraps an IPEEventListener in a PEEventDelegated, so a raised event reaches the listener only
 * while its observer is uncollected.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

class PEEventBinding extends PEBinding {
   final PEEventDelegated delegate;

   PEEventBinding(Object observer, final IPEEventListener listener) {
      super(observer);
      delegate = new PEEventDelegated();
      delegate.bind(observer, new PEEventDelegated.IPEDelegatedCallback() {
         @Override
         public void onInvoke(Object observer) {
            listener.onEvent(observer);
         }
      });
   }
}

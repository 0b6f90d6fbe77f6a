package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * A listener for an event that takes parameters that correspond with an information
 * container.
 *
 * @param <EventInfo> Type of object represented by the observable
 */
class PEEventInfoBinding<EventInfo> extends PEBinding {
   /**
    * Passes the event info through unchanged, including null.
    */
   final PEDelegated<EventInfo> delegate;

   PEEventInfoBinding(Object observer, final IPEEventInfoListener<Object, EventInfo> listener) {
      super(observer);
      delegate = new PEDelegated<>();
      delegate.bind(observer, new PEDelegated.IPEDelegatedCallback<Object, EventInfo>() {
         @Override
         public void onInvoke(Object observer, EventInfo eventInfo) {
            listener.onEventInfo(observer, eventInfo);
         }
      });
   }
}

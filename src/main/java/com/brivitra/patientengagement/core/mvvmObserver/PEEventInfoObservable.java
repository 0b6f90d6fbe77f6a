package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * Observable event carrying an information object, which can be bound to other components.
 *
 * @param <EventInfo> The type of information container or caught event object that represents the info for the event
 */
public final class PEEventInfoObservable<EventInfo> extends PEObservable<PEEventInfoBinding<EventInfo>> {

   public void subscribe(Object binder, IPEEventInfoListener<Object, EventInfo> targetListener) {
      addBinding(new PEEventInfoBinding<>(binder, targetListener));
   }

   /**
    * Same as {@link #subscribe}, for a listener typed by its binder.
    */
   @SuppressWarnings("unchecked")
   public <T> void bind(T binder, IPEEventInfoListener<T, EventInfo> targetListener) {
      subscribe(binder, (IPEEventInfoListener) targetListener);
   }

   public <T> void bindEventTo(T binder, IPEEventInfoListener<T, EventInfo> targetListener) {
      bind(binder, targetListener);
   }

   /**
    * The same eventInfo instance goes to every live binding, in subscription order.
    */
   public void raise(final EventInfo eventInfo) {
      forEachBinding(new IAction<PEEventInfoBinding<EventInfo>>() {
         @Override
         public void accept(PEEventInfoBinding<EventInfo> binding) {
            binding.delegate.invoke(eventInfo);
         }
      });
   }
}

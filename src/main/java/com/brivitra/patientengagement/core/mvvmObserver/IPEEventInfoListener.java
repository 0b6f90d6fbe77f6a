package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * Listener for an event that carries an event info object
 *
 * @param <ObserverType> The type of observer the event corresponds with
 */
public interface IPEEventInfoListener<ObserverType, EventInfo> {

   /**
    * Callback for when the event fires
    *
    * @param observer The observer for which the event fired
    * @param eventInfo The object that represents the event info for the event
    */
   void onEventInfo(ObserverType observer, EventInfo eventInfo);
}

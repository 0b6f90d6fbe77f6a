package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * Listener for an event that takes no parameters
 *
 * @param <ObserverType> The type of observer the event corresponds with
 */
public interface IPEEventListener<ObserverType> {

   /**
    * Callback for when the event fires
    *
    * @param observer The observer for which the event fired
    */
   void onEvent(ObserverType observer);
}

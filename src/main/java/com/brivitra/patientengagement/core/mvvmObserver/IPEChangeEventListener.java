package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * Listener for changes to an observable value
 *
 * @param <ObserverType> The type of observer the event corresponds with
 * @param <Value> The type of the observed value
 */
public interface IPEChangeEventListener<ObserverType, Value> {

   /**
    * Callback for when the value changes
    *
    * @param observer The observer for which the event fired
    * @param oldValue The value before the change
    * @param newValue The value after the change
    */
   void onChange(ObserverType observer, Value oldValue, Value newValue);
}

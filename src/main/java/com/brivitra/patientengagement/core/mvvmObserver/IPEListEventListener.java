package com.brivitra.patientengagement.core.mvvmObserver;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import java.util.List;

/**
 * Listener interface for events involving a list observable.
 *
 * @param <Element> Type of element corresponding with the list
 */
public interface IPEListEventListener<ObserverType, Element> {

   /**
    * Fired when the list instance is changed
    *
    * @param oldItems old instance of items list
    * @param newItems new instance of items list
    */
   void onChange(ObserverType observer, List<Element> oldItems, List<Element> newItems);

   /**
    * Fired when items are replaced in the list.
    *
    * @param oldRange Index range for the items replaced
    * @param newRange Index range for the items put in their place
    */
   void onReplace(ObserverType observer, List<Element> oldItems, List<Element> newItems, PEIndexRange oldRange, PEIndexRange newRange);

   /**
    * Fired when items are deleted from the list
    *
    * @param range Index range for the items deleted
    */
   void onDelete(ObserverType observer, List<Element> oldItems, List<Element> newItems, PEIndexRange range);

   /**
    * Fired when items are inserted in the list
    *
    * @param range Index range for the items inserted
    */
   void onInsert(ObserverType observer, List<Element> oldItems, List<Element> newItems, PEIndexRange range);
}

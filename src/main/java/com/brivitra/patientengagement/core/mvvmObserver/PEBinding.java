/*
 * Base of every binding: holds the observer only through a weak reference, so a binding never
 * keeps its observer alive.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

import java.lang.ref.WeakReference;

abstract class PEBinding {
   private WeakReference targetRef;

   PEBinding(Object target) {
      targetRef = new WeakReference<>(target);
   }

   /**
    * Matches by identity; a null argument or a collected target gives false.
    */
   final boolean isBoundTo(Object object) {
      return object != null && targetRef != null && targetRef.get() == object;
   }

   final Object getTarget() {
      return targetRef == null ? null : targetRef.get();
   }

   final boolean isAlive() {
      return targetRef != null && targetRef.get() != null;
   }
}

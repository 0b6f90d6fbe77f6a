/*
 * Keeps a process-wide registry from each observer to the observables it has subscribed to, so
 * that unregister can detach an observer from all of them in one call. PEObservable.addBinding
 * calls bind and PEObservable.unbind calls unbind, so the registry mirrors each observable's
 * bindings. unregister goes the other way: it asks each observable to unbind, then drops the
 * observer's entry. WeakReference keeps Object's identity equals and hashCode, so keys are never
 * looked up directly; each lookup scans the entries and compares referents with ==. Stale entries
 * are purged at the start of each bind, and the singleton itself is discarded once no live entry
 * remains.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.MapUtil;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tracks, with weak references on both sides, which observables each observer is bound to, so that an
 * observer can be unregistered from all of its observables at once.
 */
public final class PEBindingManager {
   /**
    * Created lazily by getInstance and set back to null by unregister when nothing live remains,
    * so the next bind starts from an empty registry.
    */
   private static PEBindingManager instance;
   /**
    * Null until the first bind on each instance, because the constructor leaves it unset. Keys and
    * list items are weak, so an entry can outlive its referents until purgeStale runs.
    */
   private HashMap<WeakReference<Object>, List<WeakReference<PEObservable>>> bindings;

   private PEBindingManager() {
   }

   private static PEBindingManager getInstance() {
      if (instance == null) {
         instance = new PEBindingManager();
      }
      return instance;
   }

   /**
    * Returns the observable list of the entry whose key still refers to this exact object, or null
    * for a null target; a collected key never matches.
    */
   private List findList(final Object target) {
      if (target == null) {
         return null;
      }
      return (List)MapUtil.findValue(bindings, new MapUtil.IConditionalPredicate<WeakReference<Object>, List<WeakReference<PEObservable>>>() {
         @Override
         public boolean apply(WeakReference<Object> key, List<WeakReference<PEObservable>> value) {
            boolean result = key != null && key.get() != null && key.get() == target;
            return result;
         }
      });
   }

   private boolean isEntryRemovable(Map.Entry<WeakReference<Object>, List<WeakReference<PEObservable>>> entry) {
      return isOrphaned(entry.getKey(), entry.getValue());
   }

   /**
    * An entry is orphaned when its observer is gone, or when none of its observable references is
    * both present and uncollected. Example: a live observer with refs [collected, live] is kept,
    * while the same observer with [collected, null] or an empty list is orphaned.
    */
   private boolean isOrphaned(WeakReference<Object> source, List<WeakReference<PEObservable>> targets) {
      if (source != null && source.get() != null) {
         for (WeakReference<PEObservable> target : targets) {
            if (target != null && target.get() != null) {
               return false;
            }
         }
      }
      return true;
   }

   /**
    * True as soon as one entry is not orphaned; unregister uses it to decide whether the singleton
    * can be dropped.
    */
   private boolean hasLiveEntries() {
      Set<Map.Entry<WeakReference<Object>, List<WeakReference<PEObservable>>>> entries = bindings.entrySet();
      for (Map.Entry<WeakReference<Object>, List<WeakReference<PEObservable>>> entry : entries) {
         if (!isEntryRemovable(entry)) {
            return true;
         }
      }
      return false;
   }

   /**
    * The map is rebuilt entry by entry. Only the entry whose referent is target gets a list
    * without references to this observable, and that entry is still returned even when its list
    * ends up empty.
    */
   static void unbind(final Object target, final PEObservable observable) {
      PEBindingManager instance = getInstance();
      instance.bindings = MapUtil.transformMap(instance.bindings, new MapUtil.ITransformPredicate<WeakReference<Object>, List<WeakReference<PEObservable>>>() {
         @Override
         public AbstractMap.SimpleEntry transform(WeakReference<Object> theTarget, List<WeakReference<PEObservable>> theObservables) {
            boolean predicate = theTarget != null && theTarget.get() != null && theTarget.get() == target;
            if (predicate) {
               List observables = ListUtil.filterList(theObservables, new ListUtil.IConditionalPredicate<WeakReference<PEObservable>>() {
                  @Override
                  public boolean apply(WeakReference<PEObservable> weakReference) {
                     return !(weakReference != null && weakReference.get() != null && weakReference.get() == observable);
                  }
               });
               return new AbstractMap.SimpleEntry(theTarget, observables);
            }
            return new AbstractMap.SimpleEntry(theTarget, theObservables);
         }
      });
   }

   /**
    * Static bridge so the anonymous transformer in purgeStale can reach the private isOrphaned
    * check on a given instance.
    */
   static boolean isRemovable(PEBindingManager instance, WeakReference entry, List list) {
      return instance.isOrphaned(entry, list);
   }

   /**
    * Called from PEObservable.addBinding after the binding is stored; records observable under
    * target at most once, matching both by identity.
    */
   static void bind(final Object target, final PEObservable observable) {
      PEBindingManager instance = getInstance();
      // Purging first means a collected observer cannot be matched and orphaned entries do not
      // pile up across binds.
      instance.purgeStale();
      if (instance.bindings == null) {
         instance.bindings = new HashMap<>();
      }
      // Reuses the existing list when target is already known, so earlier observables for it are
      // kept; otherwise it starts a new one.
      List objectsBoundToTarget = instance.findList(target);
      if (objectsBoundToTarget == null) {
         objectsBoundToTarget = new ArrayList<>();
      }
      boolean entryExists = ListUtil.anyMatch(objectsBoundToTarget, new ListUtil.IConditionalPredicate<WeakReference<PEObservable>>() {
         @Override
         public boolean apply(WeakReference<PEObservable> weakReference) {
            PEObservable existingObservable = weakReference == null ? null : weakReference.get();
            return existingObservable != null && existingObservable == observable;
         }
      });
      // Binding the same pair twice adds nothing, since a live reference to this exact observable
      // is already present.
      if (!entryExists) {
         objectsBoundToTarget.add(new WeakReference(observable));
      }
      boolean entryAlreadyMade = MapUtil.anyMatch(instance.bindings, new MapUtil.IConditionalPredicate<WeakReference<Object>, List<WeakReference<PEObservable>>>() {
         @Override
         public boolean apply(WeakReference<Object> weakReference, List<WeakReference<PEObservable>> weakReferences) {
            Object masterObject = weakReference == null ? null : weakReference.get();
            return masterObject != null && masterObject == target;
         }
      });
      // A plain put is not enough when the target already has an entry: a new WeakReference key
      // never equals the stored one, so put would add a second entry for the same object.
      // replaceMatching is given the same identity test to pick the entry.
      if (entryAlreadyMade) {
         instance.bindings = MapUtil.replaceMatching(instance.bindings, new WeakReference(target), objectsBoundToTarget, new MapUtil.IConditionalPredicate<WeakReference<Object>, List<WeakReference<PEObservable>>>() {
            @Override
            public boolean apply(WeakReference<Object> weakReference, List<WeakReference<PEObservable>> weakReferences) {
               Object masterObject = weakReference == null ? null : weakReference.get();
               return masterObject != null && masterObject == target;
            }
         });
      } else {
         instance.bindings.put(new WeakReference<>(target), objectsBoundToTarget);
      }
   }

   /**
    * Orphaned entries yield null instead of an entry. Surviving entries keep only references that
    * are non-null and uncollected, so a live observer with one dead observable loses just that
    * reference.
    */
   private void purgeStale() {
      bindings = MapUtil.transformMap(bindings, new MapUtil.ITransformPredicate<WeakReference<Object>, List<WeakReference<PEObservable>>>() {
         @Override
         public AbstractMap.SimpleEntry<WeakReference<Object>, List<WeakReference<PEObservable>>> transform(WeakReference<Object> origEntry, List<WeakReference<PEObservable>> list) {
            if(isRemovable(PEBindingManager.this, origEntry, list)) {
               return null;
            }
            list = ListUtil.filterList(list, new ListUtil.IConditionalPredicate<WeakReference<PEObservable>>() {
               @Override
               public boolean apply(WeakReference<PEObservable> weakReference) {
                  return true && weakReference != null && weakReference.get() != null;
               }
            });
            return new AbstractMap.SimpleEntry<>(origEntry, list);
         }
      });
   }

   /**
    * Detaches target from every live observable it was bound to, then removes its own entry; a
    * null or unknown target finds no list and returns at once.
    */
   public static void unregister(final Object target) {
      PEBindingManager instance = getInstance();
      List<WeakReference<PEObservable>> observables = instance.findList(target);
      if (observables == null) {
         return;
      }
      for (WeakReference<PEObservable> observable : observables) {
         if (observable != null && observable.get() != null) {
            // Each observable drops its bindings for target, and its unbind calls back into unbind
            // here for the same pair.
            observable.get().unbind(target);
         }
      }
      // Filtering by identity removes target's entry even if its list still holds references.
      instance.bindings = MapUtil.filterMap(instance.bindings, new MapUtil.IConditionalPredicate<WeakReference<Object>, List<WeakReference<PEObservable>>>() {
         @Override
         public boolean apply(WeakReference<Object> weakObjectReference, List<WeakReference<PEObservable>> list) {
            Object targetObject = weakObjectReference == null ? null : weakObjectReference.get();
            return !(targetObject != null && targetObject == target);
         }
      });
      // Dropping the singleton once only orphaned entries remain discards them with it; the next
      // bind creates a fresh instance.
      if (!instance.hasLiveEntries()) {
         PEBindingManager.instance = null;
      }
   }
}

/*
 * Holds a process-wide map from keys to objects, tied to one scope string. put switches the scope
 * and drops the old entries; get with a different scope empties the map and returns null. Keys are
 * upper-cased on both store and lookup.
 */
package com.brivitra.patientengagement.todo.models;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Process-wide cache holding one scope at a time; keys are case-insensitive through US-locale
 * upper casing.
 */
public final class ToDoDataHolder {
    private static Map entries = new HashMap();
    /**
     * Null until the first put; while it is null, get reads the map under any scope.
     */
    private static String scope;

    private ToDoDataHolder() {}

    public static boolean put(String key, Object entry, String newScope) {
        // Moving to a new scope drops every entry from the old one.
        if (scope != null && !scope.equals(newScope)) {
            clear();
        }

        scope = newScope;

        // Returns true only when an existing non-null entry was replaced.
        return entries.put(key.toUpperCase(Locale.US), entry) != null;
    }

    public static void clear() {
        entries.clear();
    }

    public static Object get(String key, String newScope) {
        // A read with a different scope also empties the cache but leaves the old scope set.
        if (scope != null && !scope.equals(newScope)) {
            clear();
            return null;
        }

        return entries.get(key.toUpperCase(Locale.US));
    }
}

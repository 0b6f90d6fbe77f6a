package com.brivitra.patientengagement.core.utilities;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Util class for map manipulation.
 */

public final class MapUtil {

    /**
     * Lambda expression for checking the key-value pair of a map.
     *
     * @param <K> Key type of map.
     * @param <V> Value type of map.
     */
    public interface IConditionalPredicate<K, V> {
        boolean apply(K key, V value);
    }

    public interface ITransformPredicate<K,V> {
        AbstractMap.SimpleEntry transform(K key, V value);
    }

    private MapUtil() {}

    /**
     * Determines if any key or value in the given map matches the given IConditionalPredicate.
     *
     * @param map Any key-value map.
     * @param predicate IConditionalPredicate that accepts key and value.
     * @return true if expression returns true for any key or value, false if expression always returns false.
     */
    public static boolean anyMatch(Map map, IConditionalPredicate predicate) {
        // A match whose key is null is reported as no match, because findKey returns null both for
        // "not found" and for a null key.
        final Object key = findKey(map, predicate);
        return key != null;
    }

    /**
     * Given an input Map and IConditionalPredicate, returns a new Map containing only mappings where the expression returns true.
     *
     * @param input Input map to be filtered.
     * @param predicate IConditionalPredicate lambda accepting key and value.
     * @return New map filtered by IConditionalPredicate.
     */
    public static HashMap filterMap(HashMap input, IConditionalPredicate predicate) {
        // Null in gives null out, unlike ListUtil, which returns empty collections.
        if (input == null) {
            return null;
        }
        HashMap results = new HashMap();
        for (Object entryObject : input.entrySet()) {
            Map.Entry entry = (Map.Entry)entryObject;
            if (predicate.apply(entry.getKey(), entry.getValue())) {
                results.put(entry.getKey(), entry.getValue());
            }
        }
        return results;
    }

    /**
     * Given a Map and IConditionalPredicate, finds the first pair in the map whose key matches the provided IConditionalPredicate.
     *
     * @param map Map to search.
     * @param predicate IConditionalPredicate. Takes key and value for a pair in map.
     * @return key of first pair that matches the IConditionalPredicate.
     */
    public static Object findKey(Map map, IConditionalPredicate predicate) {
        if (map == null) {
            return null;
        }

        // Iteration order of a HashMap is unspecified, so "first" match is not stable across maps
        // with the same content.
        for (Object entryObject : map.entrySet()) {
            Map.Entry entry = (Map.Entry)entryObject;
            if (predicate.apply(entry.getKey(), entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Given a Map and IConditionalPredicate, finds the first pair in the map whose value matches the provided IConditionalPredicate.
     * If a value can be null in the map, use anyMatch to find a known key
     *
     * @param map Map to search.
     * @param predicate IConditionalPredicate. Takes key and value for a pair in map.
     * @return value of first pair that matches the IConditionalPredicate.
     */
    public static Object findValue(Map map, IConditionalPredicate predicate) {
        if (map == null) {
            return null;
        }

        for (Object entryObject : map.entrySet()) {
            Map.Entry entry = (Map.Entry)entryObject;
            if (predicate.apply(entry.getKey(), entry.getValue())) {
                // A null return cannot tell a missing match from a matched null value.
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Given a map, if the provided IConditionalPredicate on a value or a key returns true, return a new map
     * with all occurrences of that value or key replaced with a known object.
     *
     * SHOULD NOT BE USED IF THERE IS THE POSSIBILITY OF PREDICATE RETURNING TRUE ON MULTIPLE KEYS FOR THE SAME VALUE!
     *
     * @param map Map to search.
     * @param replaceKey Key to replace matching key with.
     * @param replaceValue Value to replace matching values with.
     * @param predicate IConditionalPredicate. Takes key and value for a pair in map.
     * @return Map with all occurrences of value of a key with pair matching IConditionalPredicate to predicate replaced with replaceKey,
     * or null if input map is null
     */
    public static HashMap replaceMatching(HashMap map, Object replaceKey, Object replaceValue, IConditionalPredicate predicate ) {
        if (map == null) {
            return null;
        }

        HashMap results = new HashMap();
        for (Object entryObject : map.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObject;
            // Every matching entry collapses into the single replaceKey entry; with several
            // matches only one replaceValue survives, so the result can be smaller than the input.
            if (predicate.apply(entry.getKey(), entry.getValue())) {
                results.put(replaceKey, replaceValue);
            } else {
                results.put(entry.getKey(), entry.getValue());
            }
        }
        return results;
    }

    /**
     * Given an input Map and a TransformToMap function, applies the
     * lambda function to the key and value pair in the map and returns
     * a SimpleEntry of the new key and value
     *
     * @param input Input to be transformed
     * @param predicate ITransformPredicate lambda accepting key and value
     * @return New map of the transformed entries, or null if input is null
     */
    public static HashMap transformMap(HashMap input, ITransformPredicate predicate) {
        if (input == null) {
            return null;
        }
        HashMap newMap = new HashMap();
        AbstractMap.SimpleEntry entry;
        for (Object entryObject : input.entrySet()) {
            entry = predicate.transform(((Map.Entry) entryObject).getKey(), ((Map.Entry) entryObject).getValue());
            if (entry != null) {
                // A null entry from the transform drops that pair; when transformed keys collide,
                // the later put wins.
                newMap.put(entry.getKey(), entry.getValue());
            }
        }
        return newMap;
    }
}

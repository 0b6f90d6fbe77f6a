package com.brivitra.patientengagement.core.utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for working with lists.
 */

public final class ListUtil {

    public interface IConditionalPredicate<T> {
        boolean apply(T item);
    }

    public interface IMapping<T, OutputType> {
        OutputType map(T item);
    }

    public interface IDuplicateDetector<T> {
        boolean isDuplicate(T item1, T item2);
    }

    private ListUtil() {
    }

    /**
     * Given a list and lambda, maps each item in the list to a new item based on
     * the mapping in the lambda. The result of the lambda can be a different type.
     *
     * @param list    List of items to be mapped.
     * @param mapper  Lambda mapping of an item in the list to its mapped corresponding item in the result.
     * @return        The mapped list.
     */
    public static List mapList(List list, IMapping mapper) {
        // A null list maps to a new empty list, never null, so callers can iterate the result.
        List results = new ArrayList();

        if (list == null) {
            return results;
        }

        for (Object item : list) {
            results.add(mapper.map(item));
        }

        return results;
    }

    /**
     * Given a list and lambda, removes duplicates from list.
     *
     * @param list          List of items with duplicates to be removed.
     * @param duplicateExp  Lambda detecting duplicate items in list.
     * @return              The resulting list.
     */
    public static List removeDuplicates(List list, IDuplicateDetector duplicateExp) {
        // Keeps the first of each group of duplicates and preserves input order; each item is
        // checked against every kept item, so cost grows quadratically. A null list throws here,
        // unlike the other helpers.
        List results = new ArrayList();
        for (final Object item : list) {
            boolean foundDuplicate = anyMatch(results, new IConditionalPredicate() {
                @Override
                public boolean apply(Object input) {
                    // The detector is called with the new item first and the kept item second,
                    // which matters if it is not symmetric.
                    return duplicateExp.isDuplicate(item, input);
                }
            });
            if (!foundDuplicate) {
                results.add(item);
            }
        }
        return results;
    }

    /**
     * Determines if any element in the given list matches the given expression.
     *
     * @param list       List to test for matches.
     * @param expression Lambda creating the matching expression.
     * @return Returns true when the given list contains an item matching the given expression, false otherwise.
     */
    public static boolean anyMatch(List list, IConditionalPredicate expression) {
        if (list == null) {
            return false;
        }

        for (Object item : list) {
            if (expression.apply(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Find the first element in a list that matches the conditional expression.
     *
     * @param list       List of items to test for matches.
     * @param expression Lambda creating the matching expression
     * @return Returns the object of the first element that evaluated true on the expression or null if no element evaluated true.
     */
    public static Object findFirst(List list, IConditionalPredicate expression) {
        // A null result is ambiguous when the list itself holds null elements.
        if (list == null) {
            return null;
        }

        for (Object item : list) {
            if (expression.apply(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Return a new list given a list and expression.
     *
     * @param list One list to be filtered
     * @param expression Lambda to test items against.
     * @return Returns a new list filtered by passing the given expression.
     */
    public static List filterList(List list, IConditionalPredicate expression) {
        // A null input gives an empty list rather than null, matching mapList.
        if (list == null) {
            return new ArrayList();
        }

        List newList = new ArrayList();
        for (Object item : list) {
            if (expression.apply(item)) {
                newList.add(item);
            }
        }
        return newList;
    }
}

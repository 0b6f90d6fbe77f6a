package com.brivitra.patientengagement.core.mychartweb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ImmutableListUtils {

    /**
     * Converts an array of objects into an immutable List.
     * <em>This does NOT provide a guarantee of immutability for the array passed in!</em>
     *
     * @param elements Array of non-null elements to put into a list
     * @return The new list, after which the elements cannot be added, removed, or replaced
     * @throws NullPointerException if an element is null
     */
    public static List toUnmodifiableList(Object[] elements) {
        // The elements are copied into a new list, so later writes to the array do not show
        // through. The element objects themselves are shared, not copied.
        final List<Object> list = new ArrayList<>(elements.length);
        for (Object element : elements) {
            // Fails on the first null element, before any list is returned.
            Objects.requireNonNull(element);
            list.add(element);
        }
        // The wrapper blocks add, remove and set, but the element objects themselves can still be
        // changed.
        return Collections.unmodifiableList(list);
    }
}

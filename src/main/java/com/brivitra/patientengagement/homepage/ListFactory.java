package com.brivitra.patientengagement.homepage;

import com.brivitra.patientengagement.core.mychartweb.ImmutableListUtils;

import java.util.List;

/**
 * This class is a factory for creating the qualifying unmodifiable list
 */
public abstract class ListFactory {
    /**
     * <p>Returns an unmodifiable list containing two elements.</p>
     * @param e1 First element
     * @param e2 Second element
     * @return An immutable list containing two elements e1 and e2, in order
     */
    public static List listOf(Object e1, Object e2) {
        // Because the two elements are wrapped in a new array, the list has exactly two entries,
        // in argument order.
        return ImmutableListUtils.toUnmodifiableList(new Object[]{e1, e2});
    }
}

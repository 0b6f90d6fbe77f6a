/*
 * Builds a one-element unmodifiable list, throwing NullPointerException when the element is null.
 */
package com.brivitra.patientengagement.core.mychartweb;

import java.util.List;

public abstract class CollectionUtils {

    public static List singletonList(Object element) {
        return ImmutableListUtils.toUnmodifiableList(new Object[]{element});
    }
}

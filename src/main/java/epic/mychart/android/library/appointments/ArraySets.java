/*
 * Turns an array into an unmodifiable set, rejecting null elements with NullPointerException and
 * repeated elements with IllegalArgumentException.
 */
package epic.mychart.android.library.appointments;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public abstract class ArraySets {

    public static Set fromArray(Object[] elements) {
        Set result = new HashSet<>(elements.length);
        for (Object element : elements) {
            Objects.requireNonNull(element);
            // add returns false on a repeat, so {a, b, a} throws when it reaches the second a.
            if (!result.add(element)) {
                throw new IllegalArgumentException("duplicate element: " + element);
            }
        }

        return Collections.unmodifiableSet(result);
    }
}

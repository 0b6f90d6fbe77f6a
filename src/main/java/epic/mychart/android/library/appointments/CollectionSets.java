/*
 * Copies a collection into an unmodifiable set, throwing NullPointerException on a null element.
 */
package epic.mychart.android.library.appointments;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public abstract class CollectionSets {

    public static Set fromCollection(Collection elements) {
        Set result = new HashSet<>(elements.size());
        for (Object e : elements) {
            // Unlike ArraySets, repeated elements are merged without error.
            result.add(Objects.requireNonNull(e));
        }

        return Collections.unmodifiableSet(result);
    }
}

/*
 * setOf passes its five arguments to ArraySets, so each must be non-null and distinct.
 */
package epic.mychart.android.library.appointments;

import java.util.Set;

public abstract class SetUtils {

    public static Set setOf(Object element1, Object element2, Object element3, Object element4, Object element5) {
        return ArraySets.fromArray(new Object[]{element1, element2, element3, element4, element5});
    }
}

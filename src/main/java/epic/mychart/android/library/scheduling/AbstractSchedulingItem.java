/*
 * Declares an empty abstract class with no fields, methods or constructors.
 */
package epic.mychart.android.library.scheduling;

public abstract class AbstractSchedulingItem {

}

/*
 * Declares an empty abstract base type that has no fields or methods.
 */
package epic.mychart.android.library.images;

public abstract class AbstractImageHolder {
}

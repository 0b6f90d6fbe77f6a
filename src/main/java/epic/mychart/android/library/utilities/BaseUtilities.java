/*
 * Declares an empty abstract class with no members, which must be subclassed before use.
 */
package epic.mychart.android.library.utilities;

public abstract class BaseUtilities {
}

/*
 * Declares an empty abstract class, which cannot be instantiated directly.
 */
package epic.mychart.android.library.utilities;

public abstract class BaseUtilityH
{
}

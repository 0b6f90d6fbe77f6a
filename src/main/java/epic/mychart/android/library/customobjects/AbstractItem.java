/*
 * Declares an empty abstract base type with no fields or methods.
 */
package epic.mychart.android.library.customobjects;

public abstract class AbstractItem
{
}

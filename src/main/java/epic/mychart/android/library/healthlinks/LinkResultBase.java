/*
 * Abstract base type for link results; it declares no members.
 */
package epic.mychart.android.library.healthlinks;

public abstract class LinkResultBase
{
}

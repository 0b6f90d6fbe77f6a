/*
 * Empty abstract base class with no members or behaviour.
 */
package epic.mychart.android.library.location.models;

public abstract class AbstractLocationModel
{
}

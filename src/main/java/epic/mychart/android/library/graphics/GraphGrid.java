/*
 * Declares an abstract class with no members, holding no state or behavior.
 */
package epic.mychart.android.library.graphics;

public abstract class GraphGrid {
}

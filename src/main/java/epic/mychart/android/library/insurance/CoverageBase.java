/*
 * Declares an empty abstract base type with no members or behavior.
 */
package epic.mychart.android.library.insurance;

public abstract class CoverageBase {
}

/*
 * Empty abstract class; subclasses inherit no fields or methods from it.
 */
package epic.mychart.android.library.clinical;

public abstract class ClinicalSummaryBase {
}

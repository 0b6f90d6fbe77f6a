package epic.mychart.android.library.clinical;

/**
 * Common base requirements for defining a Clinical result set
 */
public abstract class ClinicalResultBase {
}

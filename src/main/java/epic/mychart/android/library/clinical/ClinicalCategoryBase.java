package epic.mychart.android.library.clinical;

/**
 * Common base requirements for defining a Clinical Category
 */
public abstract class ClinicalCategoryBase {
}

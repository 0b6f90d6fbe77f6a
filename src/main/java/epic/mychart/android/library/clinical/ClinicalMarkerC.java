/*
 * Empty abstract class: it declares no fields, methods or constructors.
 */
package epic.mychart.android.library.clinical;

public abstract class ClinicalMarkerC
{
}

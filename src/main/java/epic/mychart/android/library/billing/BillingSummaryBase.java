/*
 * Empty abstract base type; subclasses inherit nothing beyond Object.
 */
package epic.mychart.android.library.billing;

public abstract class BillingSummaryBase
{
}

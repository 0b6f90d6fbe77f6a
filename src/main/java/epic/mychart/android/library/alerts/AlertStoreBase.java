/*
 * Abstract class with no fields or methods, so a concrete subclass is needed.
 */
package epic.mychart.android.library.alerts;

public abstract class AlertStoreBase {
}

/*
 * Declares RxRefillReadyForPickupAlertTag as an empty abstract class with no members.
 */
package epic.mychart.android.library.alerts;

public abstract class RxRefillReadyForPickupAlertTag {
}

/*
 * Abstract class declaring no members, so it carries no state or behavior.
 */
package epic.mychart.android.library.healthsummary;

public abstract class HealthSummaryVoid {
}

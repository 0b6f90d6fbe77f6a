/*
 * Abstract list-item base with an empty constructor; NoImmunizationsItem extends it and
 * ImmunizationsAdapter casts rows to it.
 */
package epic.mychart.android.library.healthsummary;

public abstract class HealthSummaryItem {

    public HealthSummaryItem() {}
}

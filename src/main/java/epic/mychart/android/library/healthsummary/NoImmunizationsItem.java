package epic.mychart.android.library.healthsummary;

/**
 * Empty item added to the combined list of immunizations and screenings to show the
 * no-immunizations notice. It holds no values.
 */
public class NoImmunizationsItem extends HealthSummaryItem {
}

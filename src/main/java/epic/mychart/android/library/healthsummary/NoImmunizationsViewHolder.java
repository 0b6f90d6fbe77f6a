package epic.mychart.android.library.healthsummary;

import android.view.View;

/**
 * ViewHolder for a notice for patients that there are only partial or no data matching their
 * immunizations data
 */
public class NoImmunizationsViewHolder extends HealthSummaryViewHolder {
    /**
     * Uses the notice layout, which may lack views that the base constructor looks up. Those
     * fields are then null.
     */
    public NoImmunizationsViewHolder(View view) {
        super(view);
    }
}

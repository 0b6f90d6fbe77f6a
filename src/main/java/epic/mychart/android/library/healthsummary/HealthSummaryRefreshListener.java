/*
 * Callback with one no-argument onRefresh method that returns nothing.
 */
package epic.mychart.android.library.healthsummary;

public interface HealthSummaryRefreshListener {
    void onRefresh();
}

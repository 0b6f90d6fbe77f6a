/*
 * Contract for view models that accept a listener and load features from an appointment summary.
 */
package epic.mychart.android.library.appointments.ViewModels;

public interface ContextualFeatureHost {
    void setListener(Object obj);

    void loadFeatures(final AppointmentSummaryViewModel model);
}

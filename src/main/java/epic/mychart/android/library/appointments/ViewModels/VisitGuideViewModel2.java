/*
 * The row's label is a fixed string resource, and notifyTapped is the row's only action, which
 * goes to the callback set at construction.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.R;

/**
 * The visit guide row of the appointment list; a tap is passed to its callback.
 */
public class VisitGuideViewModel2 implements ItemMarker {

    public interface VisitGuideCallback {
        void onTapped();
    }

    private final VisitGuideCallback callback;

    public VisitGuideViewModel2(VisitGuideCallback callback) {
        this.callback = callback;
    }

    public String getLabelText(Context context) {
        return context.getString(R.string.wp_appointments_list_visit_guide_label);
    }

    public void notifyTapped() {
        // A null callback makes taps do nothing.
        if (callback != null) {
            callback.onTapped();
        }
    }
}

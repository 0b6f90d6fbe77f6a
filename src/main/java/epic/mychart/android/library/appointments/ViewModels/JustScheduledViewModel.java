/*
 * Shows at most one JustScheduledBannerViewModel item, for an appointment flagged as just
 * scheduled, and clears the items otherwise. hasOffer always reports false.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls the "just scheduled" banner.
 */
public class JustScheduledViewModel extends AppointmentListViewModelBase {

    public JustScheduledViewModel() {
        super();
    }

    /**
     * This view model never has an offer to display.
     *
     * @return false
     */
    @Override
    public boolean hasOffer() {
        return false;
    }

    public void showJustScheduledBanner(Appointment appointment) {
        // Null details or a false flag clear existing items, so a banner left from an earlier
        // appointment is removed.
        if (appointment.getJustScheduledDetails() == null || !appointment.getJustScheduledDetails().getJustScheduled()) {
            itemsObservable.clear();
            return;
        }

        List<JustScheduledBannerViewModel> justScheduledVMs = new ArrayList<>();
        justScheduledVMs.add(new JustScheduledBannerViewModel(appointment));
        itemsObservable.setItems((List) justScheduledVMs);
    }
}

package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the single visit guide list item when any open or potential-offer appointment has one.
 */
public class VisitGuideViewModel3 extends AppointmentListViewModelBase.FiveListUpdateHandler implements VisitGuideViewModel2.VisitGuideCallback {

    //region Callback Interface
    public interface VisitGuideListener {
        void onVisitGuideSelected();
    }
    //endregion

    //region Private member variables
    private VisitGuideListener listener;
    //endregion
    /**
     * Loop through all the appointments to check if the visit guide is available
     * in any appointments
     * @return true if even one appointment has visit guide
     */
    private boolean hasEligibleAppointment(List<Appointment> appointments) {
        for (Appointment appointment: appointments) {
            // External organizations and upcoming ED visits never count, even with a visit guide.
            if (appointment.hasPvg() && !appointment.isExternalOrganization() && !appointment.isUpcomingED()) {
                return true;
            }
        }

        return false;
    }

    //region Callbacks
    @Override
    public void onTapped() {
        // Taps before bindItem has set a listener are dropped.
        if (listener == null) {
            return;
        }

        listener.onVisitGuideSelected();
    }
    //endregion

    //region Dependency check
    @Override
    public boolean isAvailable() {
        return Session.hasFeatures2017(AuthenticateResponse.Available2017Features.VISIT_GUIDE) &&
               Session.isCurrentAccount("PATIENTVISITGUIDE");
    }
    //endregion

    //region Bind
    @Override
    public void bindItem(DetailMarker callback) {
        // Only callbacks that also implement VisitGuideListener are kept; others leave the
        // listener unchanged.
        if (callback instanceof VisitGuideViewModel3.VisitGuideListener) {
            listener = (VisitGuideViewModel3.VisitGuideListener)callback;
        }
    }

    @Override
    public boolean hasOffer() {
        return false;
    }

    //endregion

    //region FiveListUpdateHandler
    @Override
    public void updateFiveLists(List upcoming, List future, List waitListEntries, List organizations, List inProgress) {
        // Only future and upcoming appointments are checked; wait list entries, organizations and
        // in-progress appointments are left out.
        List<Appointment> appointments = new ArrayList<>();
        appointments.addAll((List<Appointment>) future);
        appointments.addAll((List<Appointment>) upcoming);
        if (hasEligibleAppointment(appointments)) {
            List updatedItems = new ArrayList();
            updatedItems.add(new VisitGuideViewModel2(this));
            itemsObservable.setItems(updatedItems);
        }
        else {
            clearItems();
        }
    }
    //endregion
}

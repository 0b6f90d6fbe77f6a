/*
 * Drives the in-progress section of an appointment list: a section header in changeObservable and
 * one AppointmentDetailsViewModel2 per in-progress appointment in itemsObservable. updateFiveLists
 * receives five lists but reads only organizations, used for the header's failed-organization
 * dialog, and inProgress. Item actions come back through the AppointmentActionListener methods and
 * are forwarded to an UpcomingAppointmentsListener bound with bindItem. Until one is bound, those
 * actions are dropped.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.List;

public class InProgressAppointmentsViewModel extends AppointmentListViewModelBase.FiveListUpdateHandler implements AppointmentDetailsViewModel2.AppointmentActionListener {

    private UpcomingAppointmentsViewModel.UpcomingAppointmentsListener listener;
    private final int titleResId;

    public InProgressAppointmentsViewModel() {
        this.titleResId = R.string.wp_appointments_list_in_progress_section_title;
        // Shows a title-only header before any data arrives; updateFiveLists later replaces it
        // with a header that carries the organizations.
        changeObservable.setValue(new SectionHeaderViewModel(new DisplayText.ResourceText(titleResId)));
    }

    @Override
    public void onAppointmentUpdated (Appointment appointment) {
        if (listener == null) return;

        // Callbacks are renamed on the way up: updated opens details, visit map becomes
        // onCheckIn2, rescheduled becomes onReschedule2, and opening a video visit becomes
        // onSelected.
        listener.onDetailsOpened(appointment);
    }

    @Override
    public void onOpenVisitMap (Appointment appointment) {
        if (listener == null) return;

        listener.onCheckIn2(appointment);
    }

    @Override
    public void onAppointmentRescheduled (Appointment appointment) {
        if (listener == null) return;

        listener.onReschedule2(appointment);
    }

    @Override
    public boolean isAvailable () {
        // The section is available only when the APPTREVIEW account setting is on.
        return Session.isCurrentAccount("APPTREVIEW");
    }

    /**
     * Binds the listener that receives appointment events from this section.
     * @param listener listener to be notified of an appointment list event.
     */
    @Override
    public void bindItem (DetailMarker listener) {
        // Any other DetailMarker is ignored, and a listener bound earlier stays in place.
        if (listener instanceof UpcomingAppointmentsViewModel.UpcomingAppointmentsListener) {
            this.listener = (UpcomingAppointmentsViewModel.UpcomingAppointmentsListener) listener;
        }
    }

    @Override
    public void updateFiveLists(List upcoming, List future, List waitListEntries, List organizations, List inProgress) {
        DisplayText title = new DisplayText.ResourceText(titleResId);
        DisplayText dialogTitle = new DisplayText.ResourceText(R.string.wp_appointments_list_happy_together_failed_organizations_popup_title);
        SectionHeaderViewModel section = new SectionHeaderViewModel(title, organizations, dialogTitle);
        changeObservable.setValue(section);

        // The header is refreshed before this check, so an empty in-progress list still updates it
        // while clearing the items.
        if (inProgress.size() == 0) {
            itemsObservable.clear();
            return;
        }

        List<AppointmentDetailsViewModel2> detailViewModels = new ArrayList<>();
        // Unchecked cast: each element is cast to Appointment during iteration, so any other
        // element type throws ClassCastException.
        for (Appointment appointment : (List<Appointment>) inProgress) {
            // Each item gets this section as its action listener, which is how item actions reach
            // the bound listener.
            detailViewModels.add(new AppointmentDetailsViewModel2(appointment, this));
        }
        itemsObservable.setItems((List) detailViewModels);
    }

    @Override
    public void onAppointmentCancel (Appointment appointment, AppointmentService.AppointmentCancellationType type) {
        // If no listener, there's no place to bubble up the notification.
        if (listener == null) return;

        listener.onCancelled(appointment, type);
    }

    @Override
    public void onOpenVideoVisit (Appointment appointment) {
        // If no listener, there's no place to bubble up the notification.
        if (listener == null) return;

        listener.onSelected(appointment);
    }
}

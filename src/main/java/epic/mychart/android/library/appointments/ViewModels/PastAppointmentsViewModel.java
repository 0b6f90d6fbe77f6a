/*
 * Manages the paged list of past visits as item view models in itemsObservable, with the section
 * header in changeObservable. clearItems shows a lone loading row while the first page loads,
 * replaceLists installs the first page, updateLists appends later pages, and reset shows an error
 * message. pageRequested gates requestNextPage, so each loading row asks the bound listener for at
 * most one page.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * The section of past appointments. Pages are added as they load; while more pages remain, a
 * loading row ends the list, and binding that row asks for the next page.
 */
public class PastAppointmentsViewModel extends AppointmentListViewModelBase.TwoListUpdateHandler implements PastAppointmentItemViewModel.PastItemListener {

    /**
     * Receives the actions of the past appointments section.
     */
    public interface PastAppointmentsListener extends DetailMarker {
        /** The next page of past appointments is wanted. */
        void onNextPageRequested();
        /** A visit was viewed for the first time. */
        void onPastToggled();
        void onAvsViewed(Appointment appointment);
        void onNotesViewed(Appointment appointment);
        /** The feedback questionnaire of a visit was asked for. */
        void onFeedbackRequested(Appointment appointment);
        /** The organizations of a visit were asked for. */
        void onOrganizationsRequested(Appointment appointment);
    }

    private PastAppointmentsListener listener;
    private final int titleResId;
    /**
     * Set once the next page has been asked for, and cleared when a page arrives, so the loading row
     * asks only once per page.
     */
    private boolean pageRequested = false;

    public PastAppointmentsViewModel() {
        this.titleResId = R.string.wp_appointments_list_past_section_title;
        // Until the first page arrives, the header shows only the title, with no failed
        // organizations.
        changeObservable.setValue(new SectionHeaderViewModel(new DisplayText.ResourceText(titleResId)));
    }

    @Override
    public boolean isAvailable() {
        return Session.isCurrentAccount("APPTREVIEW");
    }

    @Override
    public void bindItem(DetailMarker listener) {
        if (listener instanceof PastAppointmentsListener) {
            // A listener of any other type is ignored, and the earlier one stays bound.
            this.listener = (PastAppointmentsListener) listener;
        }
    }

    @Override
    public void clearItems() {
        List items = new ArrayList();
        items.add(new PlaceholderViewModel());
        itemsObservable.setItems(items);
        // The flag is set so that the lone loading row, when bound, does not ask for a page while
        // the first page is already loading.
        pageRequested = true;
    }

    @Override
    public void reset() {
        List items = new ArrayList();
        items.add(new AppointmentTextViewModel(new DisplayText.ResourceText(R.string.wp_generic_data_cannot_be_loaded_message)));
        itemsObservable.setItems(items);
        // No loading row is shown after an error, so clearing the flag only lets a later page
        // request go through.
        pageRequested = false;
    }

    /**
     * Replaces the section with the first page.
     *
     * @param appointments  The past appointments of the page
     * @param lastPage      Whether no further page remains
     * @param organizations The organizations whose appointments could not be loaded
     */
    @Override
    public void replaceLists(List appointments, boolean lastPage, List organizations) {
        DisplayText title = new DisplayText.ResourceText(titleResId);
        DisplayText dialogTitle = new DisplayText.ResourceText(R.string.wp_appointments_list_happy_together_failed_organizations_popup_title);
        changeObservable.setValue(new SectionHeaderViewModel(title, organizations, dialogTitle));

        List items = new ArrayList();
        addPage(items, appointments, lastPage);
        // The list is empty only when the page had no visits and was the last one; an empty page
        // that is not the last still ends in a loading row.
        if (items.isEmpty()) {
            items.add(new AppointmentTextViewModel(new DisplayText.ResourceText(R.string.wp_appointments_list_past_list_no_appointments_message)));
        }
        itemsObservable.setItems(items);
    }

    /**
     * Adds the next page in place of the loading row.
     */
    @Override
    public void updateLists(List appointments, boolean lastPage, List organizations) {
        // The items are copied so that setItems receives a new list instead of a changed version
        // of the one the observable holds.
        List items = new ArrayList(itemsObservable.getItems());
        // Only a trailing loading row is removed; if the list does not end in one, the page is
        // appended after the current rows. For example, 10 visits plus a loading row, followed by
        // a last page of 5, give 15 rows and no loading row.
        if (!items.isEmpty() && items.get(items.size() - 1) instanceof PlaceholderViewModel) {
            items.remove(items.size() - 1);
        }
        addPage(items, appointments, lastPage);
        itemsObservable.setItems(items);
    }

    private void addPage(List items, List appointments, boolean lastPage) {
        // The flag is cleared on every page so the new loading row, if there is one, can ask for
        // the next page.
        pageRequested = false;
        for (Appointment appointment : (List<Appointment>) appointments) {
            items.add(new PastAppointmentItemViewModel(appointment, this));
        }
        if (!lastPage) {
            items.add(new PlaceholderViewModel());
        }
    }

    /**
     * Called when the loading row at the end of the list is shown; asks once for the next page.
     */
    public void requestNextPage() {
        // Returning before the flag is set when no listener is bound lets a later bind still fetch
        // the page.
        if (pageRequested || listener == null) {
            return;
        }
        pageRequested = true;
        listener.onNextPageRequested();
    }

    @Override
    public void onSummaryRequested(PastAppointmentItemViewModel item, Appointment appointment) {
        if (listener == null) return;
        // The listener opens the summary first; onPastToggled follows only if this was the visit's
        // first view. With no listener, the visit stays unread.
        listener.onAvsViewed(appointment);
        if (item.markViewed()) listener.onPastToggled();
    }

    @Override
    public void onNotesRequested(PastAppointmentItemViewModel item, Appointment appointment) {
        if (listener == null) return;
        // Same order as for the summary: the notes are opened first, then the first view is
        // reported.
        listener.onNotesViewed(appointment);
        if (item.markViewed()) listener.onPastToggled();
    }

    @Override
    public void onFeedbackRequested(Appointment appointment) {
        if (listener != null) listener.onFeedbackRequested(appointment);
    }

    @Override
    public void onOrganizationsRequested(Appointment appointment) {
        if (listener != null) listener.onOrganizationsRequested(appointment);
    }
}

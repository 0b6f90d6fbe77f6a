/*
 * Shows the appointment requests section. The constructor publishes a fixed section header,
 * setRequests replaces the list items, and bindItem captures the listener for selections and the
 * view-all action. Items go through the base class's itemsObservable, while the raw requests are
 * kept in a parallel list that clearItems, reset and setRequests all empty. clearItems leaves one
 * placeholder item, whereas reset leaves the list empty.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.AppointmentRequest;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * A view model representing requested appointments.
 */
public class AppointmentRequestsViewModel extends AppointmentListViewModelBase implements AppointmentRequestViewModel.AppointmentRequestActions {

    private final List requests = new ArrayList();
    private final int sectionTitleId = R.string.wp_appointments_list_appointment_requests_section_header;
    /**
     * Set by bindItem only when the bound item implements AppointmentRequestsListener; a later
     * non-matching item leaves it as it was, and while it is null every action is ignored.
     */
    private AppointmentRequestsListener listener;

    public AppointmentRequestsViewModel() {
        changeObservable.setValue(new SectionHeaderViewModel(new DisplayText.ResourceText(sectionTitleId)));
    }

    //region Base class overrides
    @Override
    public void clearItems() {
        itemsObservable.setItems(new ArrayList() {{
            add(new PlaceholderViewModel());
        }});
        requests.clear();
    }

    @Override
    public void reset() {
        itemsObservable.clear();
        requests.clear();
    }

    @Override
    public boolean isAvailable() {
        return Session.hasFeatures2022(AuthenticateResponse.Available2022Features.APPOINTMENT_REQUESTS);
    }

    @Override
    public void bindItem(DetailMarker item) {
        if (item instanceof AppointmentRequestsListener) {
            listener = (AppointmentRequestsListener) item;
        }
    }

    @Override
    public void onDetailsRequested() {
        if (listener == null) {
            return;
        }

        listener.onViewAllRequests();
    }
    //endregion

    /**
     * Initializes the model using a list of appointment requests.
     * @param requests The appointment requests to display.
     * @param numberOfRequests The count of the total number of available appointment requests.
     */
    public void setRequests(List<AppointmentRequest> requests, int numberOfRequests) {
        // Example: two requests with numberOfRequests 5 give three items, a summary built from 5
        // followed by one item per request; a count of 0 omits the summary. The elements are
        // copied, so later changes to the caller's list do not reach this model.
        this.requests.clear();
        this.requests.addAll(requests);

        List items = new ArrayList<>();
        if (numberOfRequests > 0) {
            items.add(new AppointmentRequestViewModel(numberOfRequests, this));
        }

        for (AppointmentRequest request : requests) {
            items.add(new AppointmentRequestViewModel(request, this));
        }
        itemsObservable.setItems(items);
    }

    @Override
    public void onRequestSelected(AppointmentRequest request) {
        if (listener == null) {
            return;
        }

        listener.onRequestSelected(request);
    }

    public interface AppointmentRequestsListener extends DetailMarker {
        void onViewAllRequests();
        void onRequestSelected(AppointmentRequest selectedRequest);
    }
}

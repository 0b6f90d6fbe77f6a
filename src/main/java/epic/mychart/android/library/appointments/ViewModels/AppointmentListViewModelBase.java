package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;

import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for appointment list view models.
 */
@SuppressWarnings("WeakerAccess")
public abstract class AppointmentListViewModelBase {
    /**
     * Creates a new Appointment List View Model for driving the data displayed by an appointment
     * list.
     */
    public AppointmentListViewModelBase() {
    }

    public final PEChangeObservable changeObservable = new PEChangeObservable<SectionHeaderViewModel>(null);
    public final PEListObservable<DetailMarker> itemsObservable = new PEListObservable<>(new ArrayList<DetailMarker>());

    /**
     * Clears any items that are already contained within this list view model.
     */
    public void clearItems() {
        itemsObservable.clear();
    }

    /**
     * Resets the list view model by clearing its items.
     */
    public void reset() {
        itemsObservable.clear();
    }

    /**
     * Binds the given data member to the list view model. Does nothing by default.
     * @param data The data member to bind
     */
    public void bindItem(DetailMarker data) {
    }

    /**
     * Determines whether or not this list view model is available
     * @return {@code true} if the list view model is available
     */
    public boolean isAvailable() {
        return true;
    }

    /**
     * Whether or not this list has items
     */
    public boolean hasItems() {
        // An unavailable list reports no items even when the observable holds some, so subclasses
        // that override isAvailable hide their contents.
        return isAvailable() && itemsObservable.size() > 0;
    }

    /**
     * Whether the section header has an organization set
     */
    public boolean hasOffer() {
        // The unchecked cast assumes only section header view models are ever set into
        // changeObservable.
        SectionHeaderViewModel header = (SectionHeaderViewModel)changeObservable.getValue();
        if(header == null) {
            return false;
        }
        // Having an offer means the header's organization observable holds a non-null value.
        return header.getOrganizationObservable().getValue() != null;
    }

    /**
     * Basic abstract appointment list view model for splitting an appointment list view model into two lists.
     */
    public static abstract class TwoListUpdateHandler extends AppointmentListViewModelBase {
        public abstract void replaceLists(List appointments, boolean lastPage, List organizations);

        public abstract void updateLists(List appointments, boolean lastPage, List organizations);
    }

    /**
     * Basic abstract appointment list view model for splitting an appointment list view model into five lists.
     */
    public static abstract class FiveListUpdateHandler extends AppointmentListViewModelBase {
        public abstract void updateFiveLists(List upcoming, List future, List waitListEntries, List organizations, List inProgress);
    }
}

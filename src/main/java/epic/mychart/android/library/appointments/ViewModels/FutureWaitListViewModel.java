/*
 * Drives the wait-list detail item of a future appointment. It chooses header, message and button
 * for the add or the remove state, and sends add or remove requests through AppointmentService.
 * isWaitListEligible gates whether the item applies. The constructor configures the texts and then
 * calls the base class's restoreState and showButtonState. Each service callback calls
 * restoreState first, after the startLoading done before the request. On success the local
 * on-wait-list flag is flipped and the texts are rebuilt, while the outcomes that carry an error
 * are passed to the WaitListListener.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.Session;

public class FutureWaitListViewModel extends FutureDetailItemViewModel {
    //region Private member variables
    private Appointment appointment;
    /**
     * May be null; every use is guarded.
     */
    private WaitListListener listener;
    //endregion

    //region Constructors
    FutureWaitListViewModel(Appointment appointment, WaitListListener listener) {
        // Fields must be assigned before configureWaitListItems and the base state calls run.
        this.listener = listener;
        this.appointment = appointment;
        configureWaitListItems(appointment);
        restoreState();
        showButtonState();
    }
    //endregion

    //region Static Methods
    static boolean isWaitListEligible(Appointment appointment) {
        // External organizations are only allowed with H2G actions
        if (appointment.isExternalOrganization() && !Session.hasH2GActions()) {
            // A component group, an upcoming ED visit or an active selected offer each rule the
            // item out below.
            return false;
        }

        if (appointment.hasComponentAppointments()) {
            return false;
        }

        if (appointment.isUpcomingED()) {
            return false;
        }

        // A missing wait-list entry or a missing selected offer is treated as no active offer.
        WaitListEntry waitListEntry = appointment.getWaitListEntry();
        Offer activeOffer = waitListEntry == null ? null : waitListEntry.getSelectedOffer();
        if (activeOffer != null && activeOffer.getStatus() == Offer.OfferStatus.Active) {
            return false;
        }

        // Requires the appointment to be on the wait list or able to join it, and both
        // AUTOWAITLIST and UPDATEWAITLIST on the current account. For example, an on-list
        // appointment whose account has only AUTOWAITLIST returns false.
        return (appointment.isOnWaitList() || appointment.canAddToWaitlist()) &&
            (Session.isCurrentAccount("AUTOWAITLIST") &&
             Session.isCurrentAccount("UPDATEWAITLIST"));
    }
    //endregion

    //region Helper methods
    private void configureWaitListItems(Appointment appointment) {
        // If the appointment is neither on the list nor able to join, nothing is set and any
        // earlier texts and button stay.
        if (appointment.isOnWaitList()) {
            // Remove from wait list
            setDetails(new DisplayText.ResourceText(R.string.wp_future_appointment_on_waitlist_detail_header));
            setMessage(new DisplayText.ResourceText(R.string.wp_future_appointment_on_waitlist_detail_message));
            setButton(new IconTextButtonViewModel(new DisplayText.ResourceText(R.string.wp_future_appointment_remove_from_wait_list_button_title), R.drawable.wp_icon_wait_list_remove));
        } else if(appointment.canAddToWaitlist()) {
            // Add to wait list
            setDetails(new DisplayText.ResourceText(R.string.wp_future_appointment_off_waitlist_detail_header));
            setMessage(new DisplayText.ResourceText(R.string.wp_future_appointment_off_waitlist_detail_message));
            setButton(new IconTextButtonViewModel(new DisplayText.ResourceText(R.string.wp_future_appointment_get_on_wait_list_button_title), R.drawable.wp_icon_wait_list_add));
        }
    }

    /**
     * Calls startLoading before the asynchronous update; every callback path calls restoreState
     * before anything else.
     */
    private void updateWaitList(Appointment appointment, AppointmentService.WaitListUpdateAction action) {
        startLoading();
        AppointmentService.updateWaitListEntry(appointment, action, new AppointmentService.WaitListUpdateListener() {
            @Override
            public void onFailure(ServerResponse error) {
                restoreState();

                if (listener != null) {
                    listener.onUpdateSucceeded(error);
                }
            }

            @Override
            public void onUpdateFailed(ServerResponse error) {
                restoreState();

                if (listener != null) {
                    listener.onUpdateFailed(error);
                }
            }

            // The flag is changed locally without reloading the appointment, then the texts are
            // rebuilt, so the button switches from add to remove.
            @Override
            public void onAdded() {
                restoreState();
                FutureWaitListViewModel.this.appointment.setOnWaitList(true);
                // Reload the wait list view model
                configureWaitListItems(FutureWaitListViewModel.this.appointment);
            }

            // Mirror of onAdded: the flag is cleared and the texts switch back to the add state.
            @Override
            public void onRemoved() {
                restoreState();
                FutureWaitListViewModel.this.appointment.setOnWaitList(false);
                // Reload the wait list view model
                configureWaitListItems(FutureWaitListViewModel.this.appointment);
            }
        });
    }
    //endregion

    //region Listener interface
    public interface WaitListListener {
        /**
         * Receives the server responses that carry errors, plus a request to handle a removal that
         * this class does not send itself.
         */
        void onUpdateSucceeded(ServerResponse error);
        void onUpdateFailed(ServerResponse error);
        void onRemoveRequested();
    }
    //endregion

    //region Public methods
    public void removeFromWaitList() {
        // Without a CSN no request is sent. Unlike toggleWaitList, this path skips the
        // AutoWaitList feature check and always sends REMOVE.
        if (StringUtils.isBlank(appointment.getCsn())) {
            return;
        }

        updateWaitList(appointment, AppointmentService.WaitListUpdateAction.REMOVE);
    }

    public void toggleWaitList() {
        // Toggling needs the 2014 AutoWaitList feature and a non-blank CSN; otherwise it silently
        // does nothing.
        if (!Session.hasFeatures2014(AuthenticateResponse.Available2014Features.AutoWaitList)) {
            return;
        }

        if (StringUtils.isBlank(appointment.getCsn())) {
            return;
        }

        // When the appointment is on the list, it is removed through the service only if it could
        // join again; otherwise the listener's onRemoveRequested decides instead.
        if (appointment.isOnWaitList()) {
            // Remove from wait list
            if (appointment.canAddToWaitlist()) {
                updateWaitList(appointment, AppointmentService.WaitListUpdateAction.REMOVE);
            } else {
                if (listener != null) {
                    listener.onRemoveRequested();
                }
            }
        } else {
            // Add to wait list
            updateWaitList(appointment, AppointmentService.WaitListUpdateAction.ADD);
        }
    }
    //endregion
}

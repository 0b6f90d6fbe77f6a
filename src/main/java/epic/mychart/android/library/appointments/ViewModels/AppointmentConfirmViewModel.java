/*
 * Drives the confirm-appointment item: it decides whether confirmation is offered, shows the
 * not-confirmed or confirmed state, and sends the confirm request. load must run first, since it
 * stores the appointment that confirm and the state methods read. confirm moves the item to
 * loading. AppointmentService then reports back to onConfirmed, which switches to the confirmed
 * texts and marks the appointment Confirmed. On failure it calls onConfirmFailed, which returns to
 * the button state and passes the error to the ConfirmListener if one was set.
 */
package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.NonNull;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.Session;

public class AppointmentConfirmViewModel extends FutureDetailItemViewModel implements GetReadyItemViewModel
{
    private Appointment appointment;
    private ConfirmListener listener;

    /**
     * Checks if the given {@link GetReadyViewModel} can be confirmed in its current state.
     */
    public static boolean canConfirm(GetReadyViewModel viewModel)
    {
        // Checks run in order and the first failing one decides: account access, then external
        // organizations needing H2G actions, then confirm status, surgery, a sent cancel request
        // and ED.
        if (!Session.isCurrentAccount("APPTCONFIRM"))
        {
            // User does not have access to confirm
            return false;
        }

        if (viewModel.appointment.isExternalOrganization() && !Session.hasH2GActions())
        {
            // External appointments can only be confirmed with H2G actions
            return false;
        }

        // Only confirmed and not-confirmed appointments reach the later checks.
        if (viewModel.appointment.getConfirmStatus() != Appointment.AppointmentConfirmStatus.Unknown
                && viewModel.appointment.getConfirmStatus() != Appointment.AppointmentConfirmStatus.Removed)
        {
            if (viewModel.appointment.isSurgery())
            {
                // We do not let user confirm surgery linked appointments
                return false;
            }

            if (viewModel.appointment.isCancelRequestSent())
            {
                // We do not let the user confirm appointments that have cancel requests sent
                return false;
            }

            // We do not let the user confirm ED appointments
            return !viewModel.appointment.isUpcomingED();
        }

        // Unable to confirm with an unknown or removed status
        return false;
    }

    @Override
    public void setListener(Object listener)
    {
        // A listener of any other type is ignored, and the previously set listener is kept.
        if (listener instanceof ConfirmListener)
        {
            this.listener = (ConfirmListener)listener;
        }
    }

    @Override
    public void load(@NonNull GetReadyViewModel viewModel)
    {
        // The appointment is stored before the eligibility check, so it is set even when load
        // returns early without a button.
        this.appointment = viewModel.appointment;
        if (!canConfirm(viewModel))
        {
            return;
        }

        restoreState();
        setButton(new IconTextButtonViewModel(new DisplayText.ResourceText(R.string.wp_future_appointment_confirm_button_title), Integer.valueOf(R.drawable.wp_icon_confirm)));

        // An already confirmed appointment goes straight to the completed texts; any other
        // confirmable status shows the confirm button.
        if (viewModel.appointment.getConfirmStatus() == Appointment.AppointmentConfirmStatus.Confirmed)
        {
            completeAction();
        }
        else
        {
            showButtonState();
        }
    }

    @Override
    public void completeAction()
    {
        super.completeAction();
        // Appointments with multiple component appointments get the multiple-item wording; all
        // others get the single-item texts.
        if (appointment != null && appointment.hasMultipleComponentAppointments())
        {
            setDetails(new DisplayText.ResourceText(R.string.wp_appointment_confirmation_multiple_item_confirmed_title));
            setMessage(new DisplayText.ResourceText(R.string.wp_appointment_confirmation_item_confirmed_message_panels));
        }
        else
        {
            setDetails(new DisplayText.ResourceText(R.string.wp_appointment_confirmation_item_confirmed_title));
            setMessage(new DisplayText.ResourceText(R.string.wp_appointment_confirmation_item_confirmed_message));
        }
    }

    @Override
    public void showButtonState()
    {
        super.showButtonState();
        if (appointment != null && appointment.hasMultipleComponentAppointments())
        {
            setDetails(new DisplayText.ResourceText(R.string.wp_future_appointment_not_confirmed_multiple_detail_title));
            setMessage(new DisplayText.ResourceText(R.string.wp_future_appointment_not_confirmed_multiple_detail_message));
        }
        else
        {
            setDetails(new DisplayText.ResourceText(R.string.wp_future_appointment_not_confirmed_detail_title));
            // The single-appointment message is a configurable custom string, not a fixed
            // resource.
            setMessage(new DisplayText.CustomStringText(CustomStrings.StringType.APPOINTMENT_CONFIRM_DETAILS));
        }
    }

    @Override
    public void startLoading()
    {
        super.startLoading();
        // Loading shows the same not-confirmed texts as the button state, so only the base class
        // state changes while the request runs.
        if (appointment != null && appointment.hasMultipleComponentAppointments())
        {
            setDetails(new DisplayText.ResourceText(R.string.wp_future_appointment_not_confirmed_multiple_detail_title));
            setMessage(new DisplayText.ResourceText(R.string.wp_future_appointment_not_confirmed_multiple_detail_message));
        }
        else
        {
            setDetails(new DisplayText.ResourceText(R.string.wp_future_appointment_not_confirmed_detail_title));
            setMessage(new DisplayText.CustomStringText(CustomStrings.StringType.APPOINTMENT_CONFIRM_DETAILS));
        }
    }

    public void confirm()
    {
        // Returns without a request when load has not stored an appointment.
        if (appointment == null)
        {
            return;
        }

        startLoading();

        AppointmentService.confirmAppointment(appointment, new AppointmentService.ConfirmAppointmentListener()
        {
            @Override
            public void onConfirmed()
            {
                // Restore state so that details can be calculated depending on the view model state
                restoreState();
                // Show the confirmed details
                completeAction();
                // The status is marked Confirmed after the texts change; completeAction reads only
                // the component count, so this order does not change which texts appear.
                getAppointment(AppointmentConfirmViewModel.this).setConfirmStatus(Appointment.AppointmentConfirmStatus.Confirmed);
            }

            @Override
            public void onConfirmFailed(ServerResponse errorMessage)
            {
                // Restore state so that details can be calculated depending on the view model state
                restoreState();
                showButtonState();

                // Without a listener, a failure only resets the item to its button state.
                if (getListener(AppointmentConfirmViewModel.this) != null)
                {
                    getListener(AppointmentConfirmViewModel.this).onConfirmError(errorMessage, getAppointment(AppointmentConfirmViewModel.this));
                }
            }
        });
    }

    public interface ConfirmListener
    {
        void onConfirmError(ServerResponse errorMessage, Appointment appointment);
    }

    /**
     * Static accessors that the anonymous confirm callback uses to reach this instance's fields.
     */
    static Appointment getAppointment(AppointmentConfirmViewModel viewModel)
    {
        return viewModel.appointment;
    }

    static ConfirmListener getListener(AppointmentConfirmViewModel viewModel)
    {
        return viewModel.listener;
    }
}

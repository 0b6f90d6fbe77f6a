/*
 * Builds the display text and buttons for one appointment's action area and routes button taps to
 * an AppointmentActionHandler. The constructor does all setup once. It sets the title, subtitle
 * and detail text, then a primary button chosen by the appointment's cancel/reschedule
 * availability, then an add-to-calendar secondary button for standard appointments. Most texts are
 * DisplayText objects resolved later through a Context, so the getters need a Context and return
 * null when a text was never set. The tap methods (onActionClicked, addToCalendar, openDetails)
 * each return quietly when no handler was given.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

/**
 * ViewModel that contains the actionable details of an appointment.
 */
public class AppointmentActionsViewModel
{
    /**
     * The appointment that every handler call refers to; it is the same object the constructor's
     * anonymous text parts capture.
     */
    private Appointment appointment;
    /**
     * May be null; every method that would call it checks first and does nothing when it is
     * absent.
     */
    private AppointmentActionHandler handler;

    private DisplayText titleText;
    private DisplayText detailText;
    private DisplayText subtitleText;
    private IconTextButtonViewModel primaryButton;
    private IconTextButtonViewModel secondaryButton;
    private AppointmentService.CancelRescheduleAvailability cancelAvailability = AppointmentService.CancelRescheduleAvailability.NONE;

    /**
     * Accessibility label for the primary button; it stays null when availability is NONE, so
     * getCancelText then returns null.
     */
    private DisplayText cancelText;

    public AppointmentActionsViewModel(final Appointment appointment, AppointmentActionHandler handler)
    {
        this.appointment = appointment;
        this.handler = handler;

        // Title and subtitle are computed on each getText call with the Context passed in, so they
        // reflect the appointment's times when displayed rather than when this object was built.
        setTitleText(new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart()
        {
            @Override
            public String getText(Context context)
            {
                return AppointmentDisplayManager.getExpectedTimeText(context, appointment);
            }
        }));
        setSubtitleText(new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart()
        {
            @Override
            public String getText(Context context)
            {
                return AppointmentDisplayManager.getArrivalTimeText(context, appointment);
            }
        }));

        setDetailText(AppointmentDisplayManager.getDurationDisplay(appointment));

        // Update cancel/reschedule availability
        AppointmentService.CancelRescheduleAvailability cancelAvailability = AppointmentService.getCancelRescheduleAvailability(appointment);
        setCancelAvailability(cancelAvailability);

        // Each of the three non-NONE cases sets both the visible primary button and the matching
        // cancelText label; NONE leaves primaryButton and cancelText null.
        switch (cancelAvailability)
        {
            case RESCHEDULE:
                DisplayText.ResourceText rescheduleText = new DisplayText.ResourceText(R.string.wp_future_appointment_change_appointment_button_title_reschedule);
                setPrimaryButton(new IconTextButtonViewModel(rescheduleText, Integer.valueOf(R.drawable.wp_icon_change_appointment)));

                // The this. prefix targets the field; in the CANCEL case below, a local variable
                // of the same name holds the button title instead.
                this.cancelText = new DisplayText.ResourceText(R.string.wp_appointment_acc_reschedule_appointment_button);
                break;

            case CANCEL:
                // Count used to pick the plural form: an appointment with three component
                // appointments gives 3, and one with no components gives 1.
                final int cancellableCount = appointment.hasComponentAppointments() ? appointment.getComponentAppointments().size() : 1;

                //Cancel button title
                DisplayText.CompositeText cancelText = new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart()
                {
                    @Override
                    public String getText(Context context)
                    {
                        // Title precedence: an upcoming ED visit wins over an e-visit, and the
                        // plural cancel title with the count is used only when neither applies.
                        if (appointment != null && appointment.isUpcomingED())
                        {
                            return context.getResources().getString(R.string.wp_future_visit_change_visit_button_title_cancel);
                        }
                        else if (appointment != null && appointment.hasEVisit())
                        {
                            // The e-visit name is resolved from CustomStrings at display time and
                            // formatted into the resource string.
                            return context.getResources().getString(R.string.wp_future_appointment_change_appointment_button_title_cancel_evisit, CustomStrings.resolveString(context, CustomStrings.StringType.EVISIT_TITLE));
                        }
                        else
                        {
                            return context.getResources().getQuantityString(R.plurals.wp_future_appointment_change_appointment_button_title_cancel, cancellableCount);
                        }
                    }
                });
                setPrimaryButton(new IconTextButtonViewModel(cancelText, Integer.valueOf(R.drawable.wp_icon_cancel)));

                //Cancel button accessibility label and hint
                this.cancelText = new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart()
                {
                    @Override
                    public String getText(Context context)
                    {
                        String accText;
                        // The accessibility label has only two forms, so the e-visit case falls
                        // through to the plural appointment label.
                        if (appointment != null && appointment.isUpcomingED())
                        {
                            accText = context.getResources().getString(R.string.wp_visit_acc_cancel_visit_button);
                        }
                        else
                        {
                            accText = context.getResources().getQuantityString(R.plurals.wp_appointment_acc_cancel_appointment_button, cancellableCount);
                        }
                        return accText;
                    }
                });
                break;

            case CANCEL_RESCHEDULE:
                DisplayText.ResourceText cancelRescheduleText = new DisplayText.ResourceText(R.string.wp_future_appointment_change_appointment_button_title_cancel_reschedule);
                setPrimaryButton(new IconTextButtonViewModel(cancelRescheduleText, Integer.valueOf(R.drawable.wp_icon_change_appointment)));

                this.cancelText = new DisplayText.ResourceText(R.string.wp_appointment_acc_cancel_reschedule_appointment_button);
                break;

            case NONE:
                break;
        }

        // Only show the add to calendar button for standard appointments
        if (AppointmentDisplayManager.isStandardAppointment(appointment))
        {
            DisplayText.ResourceText addText = new DisplayText.ResourceText(R.string.wp_appointments_add_to_calendar_alert_action_title);
            // For appointments that are not standard, secondaryButton stays null.
            setSecondaryButton(new IconTextButtonViewModel(addText, Integer.valueOf(R.drawable.wp_icon_add_to_cal)));
        }
    }

    /**
     * Maps the appointment's cancellation type to a handler call. DIRECT and REQUEST go straight
     * through. CALL phones only when a display name is present and otherwise falls back to
     * contactToCancel. NONE also uses contactToCancel.
     */
    private void dispatchCancel()
    {
        if (handler == null)
        {
            return;
        }

        AppointmentService.AppointmentCancellationType cancelType = AppointmentService.getCancellationType(appointment);
        switch (cancelType)
        {
            case DIRECT:
                handler.cancelDirectly(appointment);
                break;

            case REQUEST:
                handler.requestCancel(appointment);
                break;

            case CALL:
                if (StringUtils.isBlank(appointment.getDisplayName()))
                {
                    // If we don't have a display name, let the user do it through the standard method
                    handler.contactToCancel(appointment);
                }
                else
                {
                    // If we have a display name, let the user call
                    handler.callToCancel(appointment);
                }

                break;

            case NONE:
                handler.contactToCancel(appointment);
                break;
        }
    }

    /**
     * Passes the early-arrival reason as the number argument and the resolved subtitle as the
     * countdown. If either is null or blank nothing is sent, so callers can check canAddToCalendar
     * first.
     */
    public void addToCalendar(Context context)
    {
        if (handler == null)
        {
            return;
        }

        String phoneString = appointment.getEarlyArrivalReason();
        String countdownString = getSubtitleText(context);
        if (StringUtils.isBlank(phoneString) || StringUtils.isBlank(countdownString))
        {
            return;
        }

        handler.addToCalendar(phoneString, countdownString);
    }

    /**
     * Each getter below resolves its stored DisplayText with the given Context; a null field
     * yields null instead of throwing.
     */
    public String getSubtitleText(Context context)
    {
        return subtitleText == null ? null : subtitleText.getText(context);
    }

    public IconTextButtonViewModel getSecondaryButton()
    {
        return secondaryButton;
    }

    public String getCancelText(Context context)
    {
        return cancelText == null ? null : cancelText.getText(context);
    }

    public IconTextButtonViewModel getPrimaryButton()
    {
        return primaryButton;
    }

    public String getDetailText(Context context)
    {
        return detailText == null ? null : detailText.getText(context);
    }

    public String getTitleText(Context context)
    {
        return titleText == null ? null : titleText.getText(context);
    }

    public void setSubtitleText(DisplayText subtitleText)
    {
        this.subtitleText = subtitleText;
    }

    public void setSecondaryButton(IconTextButtonViewModel secondaryButton)
    {
        this.secondaryButton = secondaryButton;
    }

    public void setCancelAvailability(AppointmentService.CancelRescheduleAvailability availability)
    {
        this.cancelAvailability = availability;
    }

    public void setPrimaryButton(IconTextButtonViewModel primaryButton)
    {
        this.primaryButton = primaryButton;
    }

    public void setDetailText(DisplayText detailText)
    {
        this.detailText = detailText;
    }

    public void setTitleText(DisplayText titleText)
    {
        this.titleText = titleText;
    }

    /**
     * Matches the checks in addToCalendar, but reads the arrival text directly rather than from the
     * subtitle field.
     */
    public boolean canAddToCalendar(Context context)
    {
        String phoneString = appointment.getEarlyArrivalReason();
        String countdownString = AppointmentDisplayManager.getArrivalTimeText(context, appointment);
        // Gives the same answer as addToCalendar's check as long as subtitleText still holds the
        // constructor's arrival-time text; a later setSubtitleText call can make the two disagree.
        return !(StringUtils.isBlank(phoneString) || StringUtils.isBlank(countdownString));
    }

    public void openDetails()
    {
        if (handler == null)
        {
            return;
        }

        handler.openAppointment(appointment);
    }

    /**
     * Availability is looked up again at tap time, so the action follows the appointment's current
     * state. RESCHEDULE and CANCEL_RESCHEDULE call the handler directly, while CANCEL goes through
     * dispatchCancel to choose the cancellation route.
     */
    public void onActionClicked()
    {
        switch (AppointmentService.getCancelRescheduleAvailability(appointment))
        {
            case RESCHEDULE:
                if (handler == null)
                {
                    return;
                }

                handler.reschedule(appointment);
                break;

            case CANCEL_RESCHEDULE:
                if (handler == null)
                {
                    return;
                }

                handler.cancelAndReschedule(appointment);
                break;

            case CANCEL:
                dispatchCancel();
                break;

            case NONE:
                // Do nothing
                break;
        }
    }

    /**
     * Callback interface for external operations
     */
    public interface AppointmentActionHandler
    {
        void requestCancel(Appointment appointment);
        void callToCancel(Appointment appointment);
        void cancelAndReschedule(Appointment appointment);
        void contactToCancel(Appointment appointment);
        void reschedule(Appointment appointment);
        void openAppointment(Appointment appointment);
        /**
         * number receives the appointment's early-arrival reason text and countdownString receives
         * the subtitle text, as passed by addToCalendar.
         */
        void addToCalendar(String number, String countdownString);
        void cancelDirectly(Appointment appointment);
    }
}

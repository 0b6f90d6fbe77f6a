/*
 * Drives the eCheckin row of an upcoming appointment. load picks one of three bind paths
 * (composite appointment, eVisit, or single appointment), and each sets details text, a message
 * and a button state on the inherited observables. Every bind path first stores the appointment,
 * runs resetState and then restoreState, and stops there when the appointment is not eligible for
 * eCheckin, leaving details and message null. Text is built lazily as CompositeText parts that
 * receive a Context when displayed. onActionClicked later reads the stored appointment to choose
 * which EcheckinListener callback to fire.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.models.EVisit;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;

import java.util.HashMap;
import java.util.List;

/**
 * View model representing common eCheckin view logic and display updates
 */
public class EcheckinDetailViewModel extends FutureDetailItemViewModel implements GetReadyItemViewModel {

    /**
     * Set only through setListener; while it is null, onActionClicked does nothing.
     */
    private EcheckinListener listener;

    /**
     * Maps a button status onto the base state machine. Every status except COMPLETE goes through
     * showButtonState and installs a button with its own title and icon. COMPLETE only calls
     * completeAction and leaves the button observable holding whatever was set before.
     */
    private void setButtonStatus(EcheckinButtonStatus buttonStatus) {
        switch (buttonStatus) {
            case BEGIN:
                showButtonState();
                setButton(new IconTextButtonViewModel(
                        new DisplayText.ResourceText(R.string.wp_future_appointment_start_echeckin_button_title),
                        R.drawable.wp_icon_check_in_online
                ));
                break;
            case IN_PROGRESS:
                showButtonState();
                setButton(new IconTextButtonViewModel(
                    new DisplayText.ResourceText(R.string.wp_future_appointment_echeckin_continue_button_title),
                    R.drawable.wp_icon_check_in_online
                ));
                break;
            case ADDITIONAL_STEPS:
                showButtonState();
                setButton(new IconTextButtonViewModel(
                    new DisplayText.ResourceText(R.string.wp_future_appointment_echeckin_additional_steps_required_button_title),
                    R.drawable.wp_icon_more_info
                ));
                break;
            case NEW_EVISIT_MESSAGE:
                showButtonState();
                setButton(new IconTextButtonViewModel(
                    new DisplayText.ResourceText(R.string.wp_future_appointment_evisit_new_message_button_title),
                    R.drawable.wp_inbox_messages
                ));
                break;
            // Reuses the continue title from IN_PROGRESS but with a questionnaire icon.
            case IN_PROGRESS_EVISIT:
                showButtonState();
                setButton(new IconTextButtonViewModel(
                    new DisplayText.ResourceText(R.string.wp_future_appointment_echeckin_continue_button_title),
                    R.drawable.wp_icon_questionnaire
                ));
                break;
            case COMPLETE:
                completeAction();
                break;
            default:
                break;
        }
    }

    /**
     * Holds the appointment last passed to a bind method; for a composite with exactly one
     * eligible component, it ends up as that component.
     */
    private Appointment appointment;

    /**
     * Eligibility is checked at group level here; bindCompositeAppointments also filters the
     * components with the per-appointment check.
     */
    public static boolean isEcheckinAvailable(Appointment appointment) {
        return AppointmentDisplayManager.isEcheckInEligibleForGroup(appointment);
    }

    public static boolean isEventEcheckinAvailable(GetReadyViewModel appointmentViewModel) {
        return isEcheckinAvailable(appointmentViewModel.appointment);
    }

    /**
     * Sets the listener for eCheckin events.
     */
    @Override
    public void setListener(Object o) {
        // Objects of other types are ignored, and the previous listener is kept.
        if (o instanceof EcheckinListener) {
            this.listener = (EcheckinListener)o;
        }
    }

    @Override
    public void load(GetReadyViewModel appointmentViewModel) {
        // Order matters: an appointment with components takes the composite path even if it also
        // has an eVisit, and the eVisit path is tried before the single path.
        if (appointmentViewModel.appointment.hasComponentAppointments()) {
            bindCompositeAppointments(appointmentViewModel.appointment);
        } else if (appointmentViewModel.appointment.hasEVisit()) {
            bindEVisitAppointment(appointmentViewModel.appointment);
        } else {
            bindSingleAppointment(appointmentViewModel.appointment);
        }
    }

    public void onActionClicked() {
        // Checks run in this order, so a composite goes to onStartEcheckin whatever its status,
        // and an eVisit with any response goes to onContinueEvisit before the completed check. An
        // eVisit with no response falls through to the status checks.
        if (appointment != null && listener != null) {
            if (appointment.hasComponentAppointments()) {
                listener.onStartEcheckin(appointment);
            } else if (appointment.hasEVisit() && appointment.getEVisit().hasAnyResponse()) {
                listener.onContinueEvisit(appointment);
            } else if (this.appointment.getCheckInStatus() == Appointment.ECheckInStatus.Completed) {
                listener.onViewCompleted(appointment);
            } else {
                listener.onViewDetails(appointment);
            }
        }
    }

    /**
     * A simpler binding that uses the type display as details and sets no message; statuses other
     * than the three handled leave only the reset state.
     */
    public void bind(Appointment appointment) {
        this.appointment = appointment;
        resetState();
        // Because resetState has just cleared actionCompleted, restoreState always lands on
        // DISPLAYING_BUTTON and clears loadingStarted, so each bind starts from the button state
        // with no loading carried over.
        restoreState();
        if (!isEcheckinAvailable(appointment)) {
            return;
        }

        setDetails(appointment.getTypeDisplay());
        switch (appointment.getCheckInStatus()) {
            case Completed:
                setButtonStatus(EcheckinButtonStatus.COMPLETE);
                break;
            case NotStarted:
                setButtonStatus(EcheckinButtonStatus.BEGIN);
                break;
            case InProgress:
                setButtonStatus(EcheckinButtonStatus.IN_PROGRESS);
            default:
                break;
        }
    }

    public void bindCompositeAppointments(final Appointment appointment) {
        this.appointment = appointment;
        resetState();
        restoreState();
        if (!EcheckinDetailViewModel.isEcheckinAvailable(this.appointment)) {
            return;
        }

        // Filter eligible eCheckin appointments
        final List<Appointment> eligibleAppointments = ListUtil.filterList(appointment.getComponentAppointments(), new ListUtil.IConditionalPredicate<Appointment>() {
            @Override
            public boolean apply(Appointment appointment) {
                // Only components that pass the per-appointment check count toward the totals
                // shown below.
                return AppointmentDisplayManager.isEcheckInEligible(appointment);
            }
        });

        // With no eligible component, details and message stay null from resetState.
        if (eligibleAppointments == null || eligibleAppointments.size() <= 0) {
            return;
        } else if (eligibleAppointments.size() == 1) {
            // A single eligible component is shown as a plain single appointment;
            // bindSingleAppointment repeats the reset and replaces this.appointment with that
            // component, so later clicks act on the component.
            bindSingleAppointment(eligibleAppointments.get(0));
            return;
        }

        // Count completed
        int completedCount = 0;
        // Look for at least one additional steps required
        boolean additionalStepsRequired = false;
        // Look for at least one barcode
        boolean barcodeRequired = false;
        // The loop covers only the eligible components. Additional steps and
        // barcode are only checked on completed components.
        for (Appointment appt : eligibleAppointments) {
            // Example: A is completed and needs a barcode, B is completed and needs additional
            // steps, and C is not started. Then completedCount is 2 and both flags are true, but
            // since 2 < 3 the incomplete branch runs and the flags go unused.
            if (appt.getCheckInStatus() == Appointment.ECheckInStatus.Completed) {
                completedCount++;
                additionalStepsRequired = additionalStepsRequired || appt.areAdditionalStepsRequired();
                barcodeRequired = barcodeRequired || AppointmentDisplayManager.hasBarcodeValue(appt);
            }
        }

        // Example: with 1 of 3 completed, the message is formatted with "1" and "3" and the button
        // is IN_PROGRESS; with 0 of 3, the button is BEGIN.
        if (completedCount < eligibleAppointments.size()) {
            // In progress or not started
            // Show the eCheckIn label as details, message of how many appointments out of the total are finished, and the appropriate incomplete button option.
            setDetails(new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
                @Override
                public String getText(Context currentContext) {
                    // The label comes from the composite parent, not from any component.
                    return AppointmentDisplayManager.getEcheckInLabel(currentContext, appointment);
                }
            }));

            // Copied to a final local because the anonymous class can capture only effectively
            // final variables, and completedCount is changed in the loop.
            final int finalCompletedCount = completedCount;
            setMessage(new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
                @Override
                public String getText(Context currentContext) {
                    return currentContext.getString(R.string.wp_appointment_echeckin_composite_number_completed_title, AppointmentDisplayManager.getEcheckInLabel(currentContext, appointment), Integer.toString(finalCompletedCount), Integer.toString(eligibleAppointments.size()));
                }
            }));

            if (completedCount == 0) {
                setButtonStatus(EcheckinButtonStatus.BEGIN);
            } else {
                setButtonStatus(EcheckinButtonStatus.IN_PROGRESS);
            }
        } else {
            // Completed
            // Show the completion header as details, additional steps required message (if any) as message, and the appropriate completed button option.
            setDetails(new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
                @Override
                public String getText(Context currentContext) {
                    return AppointmentDisplayManager.getEcheckInCompleteHeader(currentContext, appointment);
                }
            }));

            // Additional steps take precedence over the barcode message: if any completed
            // component needs steps, that message and button win regardless of barcodes.
            if (additionalStepsRequired) {
                setMessage(new DisplayText.ResourceText(R.string.wp_future_appointment_echeckin_additional_steps_required_message));
                setButtonStatus(EcheckinButtonStatus.ADDITIONAL_STEPS);
            } else {
                if (barcodeRequired) {
                    setMessage(new DisplayText.ResourceText(R.string.wp_future_appointment_echeckin_complete_scan_barcode_message));
                } else {
                    setMessage(new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
                        @Override
                        public String getText(Context currentContext) {
                            return AppointmentDisplayManager.getEcheckInCompleteDetails(currentContext, appointment);
                        }
                    }));
                }
                setButtonStatus(EcheckinButtonStatus.COMPLETE);
            }
        }
    }

    public void bindEVisitAppointment(final Appointment appointment) {
        this.appointment = appointment;
        resetState();
        restoreState();
        if (!EcheckinDetailViewModel.isEcheckinAvailable(this.appointment)) {
            return;
        }

        final EVisit eVisit = appointment.getEVisit();
        CustomStrings.StringType messageType = null;
        int sectionTitleId = -1;
        int messageId = -1;

        // The status depends on whether check-in is completed, which is passed as the boolean.
        // Cases with a messageType get a customizable message, and cases with a messageId get a
        // fixed resource message. Every case, including default, assigns a section title.
        switch(eVisit.getEVisitStatus(appointment.getCheckInStatus() == Appointment.ECheckInStatus.Completed)) {
            case SUBMITTED:
                sectionTitleId = R.string.wp_appointment_evisit_submitted_section_title;
                messageType = CustomStrings.StringType.EVISIT_SUBMITTED_MESSAGE;
                setButtonStatus(EcheckinButtonStatus.COMPLETE);
                break;
            case NOT_YET_SUBMITTED:
            // Unknown statuses are treated the same as not yet submitted.
            default:
                sectionTitleId = R.string.wp_appointment_evisit_not_yet_submitted_section_title;
                messageType = CustomStrings.StringType.EVISIT_INSTRUCTION_MESSAGE;
                setButtonStatus(EcheckinButtonStatus.IN_PROGRESS_EVISIT);
                break;
            case UNDER_REVIEW:
                sectionTitleId = R.string.wp_appointment_evisit_under_review_section_title;
                messageType = CustomStrings.StringType.EVISIT_UNDER_REVIEW_MESSAGE;
                setButtonStatus(EcheckinButtonStatus.COMPLETE);
                break;
            case READ_MESSAGE:
                sectionTitleId = R.string.wp_appointment_evisit_under_review_section_title;
                messageId = R.string.wp_appointment_evisit_has_read_response;
                setButtonStatus(EcheckinButtonStatus.NEW_EVISIT_MESSAGE);
                break;
            case NEW_MESSAGE:
                sectionTitleId = R.string.wp_appointment_new_evisit_message_section_title;
                messageId = R.string.wp_appointment_new_evisit_message;
                setButtonStatus(EcheckinButtonStatus.NEW_EVISIT_MESSAGE);
                break;
            case DELETED_RESPONSE:
                sectionTitleId = R.string.wp_appointment_evisit_under_review_section_title;
                messageId = R.string.wp_appointment_evisit_has_deleted_response;
                setButtonStatus(EcheckinButtonStatus.COMPLETE);
                break;
        }

        // No case above sets both messageType and messageId, so exactly one message branch or
        // neither runs.
        if (messageType != null) {
            final CustomStrings.StringType finalMessageType = messageType;
            setMessage(new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
                @Override
                public String getText(Context currentContext) {
                    // Uses the session brand name when it is non-empty, otherwise the app_name
                    // resource.
                    String brandName = (!TextUtils2.isEmpty(Session.getBrandName())) ? Session.getBrandName() : currentContext.getString(R.string.app_name);

                    HashMap<String, String> placeholders = new HashMap<String, String>();
                    placeholders.put("eVisitName", CustomStrings.resolveString(currentContext, CustomStrings.StringType.EVISIT_TITLE));
                    placeholders.put("myChartBrandName", brandName);

                    // Custom strings may reference the eVisitName and myChartBrandName
                    // placeholders filled above.
                    String msg = CustomStrings.resolveStringWithPlaceholders(currentContext, finalMessageType, placeholders);
                    if (StringUtils.isBlank(msg)) {
                        // Build the message from defaults
                        switch (eVisit.getEVisitStatus(appointment.getCheckInStatus() == Appointment.ECheckInStatus.Completed)) {
                            case SUBMITTED:
                                msg = currentContext.getString(R.string.wp_appointment_evisit_is_submitted, brandName);
                                break;
                            case UNDER_REVIEW:
                                msg = currentContext.getString(R.string.wp_appointment_evisit_is_under_review, CustomStrings.resolveString(currentContext, CustomStrings.StringType.EVISIT_TITLE), brandName);
                                break;
                            case NOT_YET_SUBMITTED:
                                msg = currentContext.getString(R.string.wp_appointment_evisit_is_not_yet_submitted, CustomStrings.resolveString(currentContext, CustomStrings.StringType.EVISIT_TITLE), brandName);
                                break;
                            default:
                                msg = "";
                                break;
                        }
                    }

                    return msg;
                }
            }));
        } else if (messageId > 0) {
            // Reached only when READ_MESSAGE, NEW_MESSAGE or DELETED_RESPONSE set messageId, since
            // -1 fails the positive check. The eVisit title is the only format argument.
            final int msgId = messageId;
            setMessage(new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
                @Override
                public String getText(Context currentContext) {
                    return currentContext.getString(msgId, CustomStrings.resolveString(currentContext, CustomStrings.StringType.EVISIT_TITLE));
                }
            }));
        }

        // Holds the section title resource id that every switch branch assigned; the eVisit title
        // fills its format argument.
        final int action = sectionTitleId;
        setDetails(new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
            @Override
            public String getText(Context currentContext) {
                return currentContext.getString(action, CustomStrings.resolveString(currentContext, CustomStrings.StringType.EVISIT_TITLE));
            }
        }));
    }

    public void bindSingleAppointment(Appointment appointment) {
        this.appointment = appointment;
        resetState();
        restoreState();
        if (!EcheckinDetailViewModel.isEcheckinAvailable(this.appointment)) {
            return;
        }

        // Statuses other than the three below leave details and message null from resetState.
        switch (appointment.getCheckInStatus()) {
            case Completed:
                setDetails(new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
                    @Override
                    public String getText(Context currentContext) {
                        return AppointmentDisplayManager.getEcheckInCompleteHeader(currentContext, appointment);
                    }
                }));
                // Additional steps override both the barcode message and the completion detail
                // message.
                if (this.appointment.areAdditionalStepsRequired()) {
                    setMessage(new DisplayText.ResourceText(R.string.wp_future_appointment_echeckin_additional_steps_required_message));
                    setButtonStatus(EcheckinButtonStatus.ADDITIONAL_STEPS);
                } else {
                    if (AppointmentDisplayManager.hasBarcodeValue(this.appointment)) {
                        setMessage(new DisplayText.ResourceText(R.string.wp_future_appointment_echeckin_complete_scan_barcode_message));
                    } else {
                        setMessage(new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
                            @Override
                            public String getText(Context currentContext) {
                                return AppointmentDisplayManager.getEcheckInCompleteDetails(currentContext, appointment);
                            }
                        }));
                    }
                    setButtonStatus(EcheckinButtonStatus.COMPLETE);
                }
                break;
            case NotStarted:
                setDetails(new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
                    @Override
                    public String getText(Context currentContext) {
                        return AppointmentDisplayManager.getEcheckInLabel(currentContext, appointment);
                    }
                }));
                // The eRegistration wording needs both checks to hold; otherwise the eCheckin
                // wording is used.
                if (this.appointment.isUpcomingED() && this.appointment.isInProgress()) {
                    setMessage(new DisplayText.ResourceText(R.string.wp_future_appointment_eregistration_not_started_details_message));
                } else {
                    setMessage(new DisplayText.ResourceText(R.string.wp_future_appointment_echeckin_not_started_details_message));
                }

                // Sets the start button directly instead of through BEGIN, so showButtonState is
                // not called and the state stays DISPLAYING_BUTTON, as restoreState left it.
                setButton(new IconTextButtonViewModel(
                                new DisplayText.ResourceText(R.string.wp_future_appointment_start_echeckin_button_title),
                                R.drawable.wp_icon_check_in_online
                ));
                break;
            case InProgress:
                setDetails(new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
                    @Override
                    public String getText(Context currentContext) {
                        return AppointmentDisplayManager.getEcheckInLabel(currentContext, appointment);
                    }
                }));
                if (this.appointment.isUpcomingED() && this.appointment.isInProgress()) {
                    setMessage(new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
                        @Override
                        public String getText(Context currentContext) {
                            return currentContext.getString(R.string.wp_future_appointment_eregistration_in_progress_details_message, AppointmentDisplayManager.getEcheckInLabel(currentContext, appointment));
                        }
                    }));
                } else {
                    setMessage(new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
                        @Override
                        public String getText(Context currentContext) {
                            return currentContext.getString(R.string.wp_future_appointment_echeckin_in_progress_details_message, AppointmentDisplayManager.getEcheckInLabel(currentContext, appointment));
                        }
                    }));
                }
                setButtonStatus(EcheckinButtonStatus.IN_PROGRESS);
                break;
            default:
                break;
        }
    }

    /**
     * Button choices used only by setButtonStatus; COMPLETE is the one that installs no button and
     * marks the action complete.
     */
    private enum EcheckinButtonStatus {
        BEGIN,
        IN_PROGRESS,
        ADDITIONAL_STEPS,
        COMPLETE,
        NEW_EVISIT_MESSAGE,
        IN_PROGRESS_EVISIT
    }

    /**
     * Listener interface for component actions
     */
    public interface EcheckinListener {
        /**
         * Each callback receives the appointment stored by the last bind, and onActionClicked
         * decides which one to call.
         */
        void onStartEcheckin(Appointment appointment);
        void onViewDetails(Appointment appointment);
        void onViewCompleted(Appointment appointment);
        void onContinueEvisit(Appointment appointment);
    }
}

/*
 * Turns an appointment's arrival status into the state of an arrival banner, published through
 * observables that a view can watch. updateBanner runs from the two-argument constructor and again
 * on each onAppointmentEvent. It picks visibility, colors and icon from the organization's theme,
 * then sets title, next-step and button texts that are produced later against whatever Context the
 * view passes to getText. Taps go through onBannerClicked, which sends the current appointment to
 * an ArrivalActionListener set at construction or through setListener. The appointment and
 * listener fields link building the banner to handling taps.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.DisplayText.CompositeText;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;

/**
 * View model for the arrival banner.
 */
public class ArrivalBannerViewModel implements AppointmentLoadCallbacks {
    /**
     * Appointment the banner currently describes. It is null after the no-argument constructor
     * until onAppointmentEvent supplies one, and onBannerClicked does nothing while it is null.
     */
    private Appointment appointment;
    /**
     * Receiver of tap callbacks, set by the constructor and by setListener; onBannerClicked does
     * nothing while it is null.
     */
    private ArrivalActionListener listener;

    /**
     * Texts start as null, and colors and icon start as 0. They keep those values until
     * updateBanner finds a theme.
     */
    public final PEChangeObservable<DisplayText> titleText = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> nextStepText = new PEChangeObservable<>(null);
    /**
     * Starts hidden, so a banner whose theme is never found stays hidden.
     */
    public final PEChangeObservable<Boolean> bannerVisible = new PEChangeObservable<>(false);
    public final PEChangeObservable<DisplayText> buttonText = new PEChangeObservable<>(null);

    public final PEChangeObservable<Integer> textColor = new PEChangeObservable<>(0);
    public final PEChangeObservable<Integer> backgroundColor = new PEChangeObservable<>(0);
    public final PEChangeObservable<Integer> iconResource = new PEChangeObservable<>(0);


    /**
     * Leaves appointment, listener and every observable at its initial value; the banner is built
     * only once onAppointmentEvent runs.
     */
    public ArrivalBannerViewModel() {
    }

    /**
     * Builds the banner at once, so appointment must be non-null here, and the organization theme
     * must already be available for the observables to be filled.
     */
    public ArrivalBannerViewModel(Appointment appointment, ArrivalActionListener listener) {
        this.appointment = appointment;
        this.listener = listener;
        updateBanner(appointment);
    }

    /**
     * The anonymous text parts below capture this parameter, not the field, so each set of texts
     * stays bound to the appointment it was built from.
     */
    private void updateBanner(final Appointment appointment) {
        final int defaultTextColor;
        int infoBackgroundColor;
        int defaultIcon;
        boolean shouldShow = false;
        IPETheme theme = null;
        // Both the organization context and its organization are checked before asking for the
        // theme; a missing link leaves theme null.
        if (ContextProvider.getInstance().getOrganizationContext() != null
                && ContextProvider.getInstance().getOrganizationContext().getOrganization() != null) {
            theme = ContextProvider.getInstance().getOrganizationContext().getOrganization().getTheme();
        }

        // Without a theme nothing is published, so every observable keeps its previous value. On a
        // first build that is the initial state: hidden, null texts and 0 colors and icon.
        if (theme == null) {
            return;
        }

        // Colors are resolved against the application context here, while the texts below use the
        // Context passed to getText. getArrivalStatus must not return null, because switching on a
        // null enum throws NullPointerException.
        final Context context = MyChartManager.applicationContext;
        // Like the default branch, CHECKEDIN always sets shouldShow, so a checked-in banner is
        // shown.
        switch (appointment.getArrivalStatus()) {
            case CHECKEDIN:
                shouldShow = true;
                defaultTextColor = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_TEXT_COLOR);
                infoBackgroundColor = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR);
                defaultIcon = R.drawable.wp_icon_circle_check_outline;
                break;

            // Colors and icon are set even when the banner stays hidden. For example, an
            // e-check-in-eligible appointment whose check-in status is Completed gets the tint
            // color and arrow icon, but shouldShow stays false.
            case SIGNEDIN:
                //Only show the banner if the user can checkin
                if (AppointmentDisplayManager.isEcheckInEligible(appointment)
                        && appointment.getCheckInStatus() != Appointment.ECheckInStatus.Completed) {
                    shouldShow = true;
                }

                defaultTextColor = theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
                infoBackgroundColor = theme.getBrandedColor(context, IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR);
                defaultIcon = R.drawable.wp_icon_blue_arrow;
                break;

            // Covers every status other than CHECKEDIN and SIGNEDIN; its text color comes from a
            // fixed app color resource rather than from the theme.
            default:
                shouldShow = true;
                defaultTextColor = context.getColor(R.color.wp_Black);
                infoBackgroundColor = theme.getBrandedColor(context, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR);
                defaultIcon = R.drawable.wp_announcements_alert;
                break;
        }

        // All four display values are published together, whether or not the banner is visible.
        bannerVisible.setValue(shouldShow);
        textColor.setValue(defaultTextColor);
        backgroundColor.setValue(infoBackgroundColor);
        iconResource.setValue(defaultIcon);

        // The status and the proxy session are read inside getText, so they reflect the
        // appointment and session at the time getText is called, not when updateBanner ran.
        titleText.setValue(new CompositeText(new CompositeText.CompositeTextPart() {
            @Override
            public String getText(Context context) {
                switch (appointment.getArrivalStatus()) {
                    case SIGNEDIN:
                        return context.getString(R.string.wp_appointment_arrival_next_step_extra_steps_title);
                    case CHECKEDIN:
                        return context.getString(R.string.wp_appointment_arrival_banner_title_checked_in);
                    default:
                        // In the default case, a proxy user with a patient context gets a title
                        // naming that patient's nickname. A proxy without a patient context, or a
                        // non-proxy user, gets the generic title.
                        if (Session.isCurrentProxy()) {
                            PatientContext userPatientContext = Session.getPatientContext();
                            if (userPatientContext != null) {
                                return context.getString(R.string.wp_appointment_arrival_banner_title_proxy_subject, userPatientContext.getPatient().getNickname());
                            }
                        }
                        return context.getString(R.string.wp_appointment_arrival_banner_title);
                }
            }
        }));

        // Non-empty instructions from the appointment win for every status and are returned
        // trimmed; for example "  Go to desk 3 " becomes "Go to desk 3". Otherwise a
        // status-specific default message is used.
        nextStepText.setValue(new CompositeText(new CompositeText.CompositeTextPart() {
            @Override
            public String getText(Context context) {
                String instructions;
                String defaultMessage;
                switch (appointment.getArrivalStatus()) {
                    case SIGNEDIN:
                        instructions = appointment.getPatientNextStepInstructions();
                        if (!TextUtils2.isEmpty(instructions)) {
                            return instructions.trim();
                        }
                        if (AppointmentDisplayManager.isEcheckInEligible(appointment)
                                && appointment.getCheckInStatus() != Appointment.ECheckInStatus.Completed) {
                            // An eligible appointment that is an upcoming ED visit in progress
                            // gets a message naming the ED self-registration label; any other
                            // eligible appointment gets the e-check-in label.
                            if (appointment.isUpcomingED() && appointment.isInProgress()) {
                                defaultMessage = context.getString(R.string.wp_appointment_arrival_next_step_echeckin_message, CustomStrings.resolveString(context, CustomStrings.StringType.ED_SELF_REGISTRATION));
                            } else {
                                defaultMessage = context.getString(R.string.wp_appointment_arrival_next_step_echeckin_message, CustomStrings.resolveString(context, CustomStrings.StringType.ECHECKIN));
                            }
                        } else {
                            defaultMessage = context.getString(R.string.wp_appointment_arrival_nextstep_default_message);
                        }

                        break;
                    case CHECKEDIN:
                        instructions = appointment.getPatientNextStepInstructions();
                        if (!TextUtils2.isEmpty(instructions)) {
                            return instructions.trim();
                        }
                        defaultMessage = context.getString(R.string.wp_appointment_arrival_nextstep_checkedin_message);
                        break;

                    default:
                        instructions = appointment.getPatientNextStepInstructions();
                        if (!TextUtils2.isEmpty(instructions)) {
                            return instructions.trim();
                        }
                        // A proxy user gets the body text returned directly, with the subject's
                        // nickname when a patient context exists; only the non-proxy path reaches
                        // the trim below.
                        if (Session.isCurrentProxy()) {
                            PatientContext userPatientContext = Session.getPatientContext();
                            if (userPatientContext != null) {
                                return context.getString(R.string.wp_appointment_arrival_banner_body_proxy_subject, userPatientContext.getPatient().getNickname());
                            }
                            return context.getString(R.string.wp_appointment_arrival_banner_body);
                        }
                        defaultMessage = context.getString(R.string.wp_appointment_arrival_banner_body);
                        break;
                }
                // Every path that does not return earlier assigns defaultMessage before reaching
                // here.
                return defaultMessage.trim();
            }
        }));

        // Button text is empty for checked-in appointments, and for signed-in ones that are not
        // eligible or whose check-in is already completed. Eligible signed-in appointments get the
        // same ED or e-check-in label as the next-step message.
        buttonText.setValue(new CompositeText(new CompositeText.CompositeTextPart() {
            @Override
            public String getText(Context context) {
                switch (appointment.getArrivalStatus()) {
                    case SIGNEDIN:
                        if (AppointmentDisplayManager.isEcheckInEligible(appointment) && appointment.getCheckInStatus() != Appointment.ECheckInStatus.Completed) {
                            if (appointment.isUpcomingED() && appointment.isInProgress()) {
                                return CustomStrings.resolveString(context, CustomStrings.StringType.ED_SELF_REGISTRATION);
                            } else {
                                return CustomStrings.resolveString(context, CustomStrings.StringType.ECHECKIN);
                            }
                        }
                        return "";
                    case CHECKEDIN:
                        return "";
                }
                // Reached only for statuses other than SIGNEDIN and CHECKEDIN, because both of
                // those cases return.
                if (Session.isCurrentProxy()) {
                    PatientContext userPatientContext = Session.getPatientContext();
                    if (userPatientContext != null) {
                        return context.getString(R.string.wp_appointment_arrival_banner_button_proxy_subject, userPatientContext.getPatient().getNickname());
                    }
                }
                return context.getString(R.string.wp_appointment_arrival_banner_button);
            }
        }));

    }

    /**
     * Returns whether or not ArrivalStatus is not nil
     *
     * @param appointment The appointment for which to check if check-in is allowed.
     * @return True if we should allow check-in for the appointment
     */
    public static boolean isCheckInAllowed(Appointment appointment) {
        // Static; reads no instance state and leaves the whole decision to
        // AppointmentDisplayManager.
        return AppointmentDisplayManager.hasArrivalStatus(appointment);
    }

    /**
     * Callback for when the arrival banner is tapped.
     */
    public void onBannerClicked() {
        // The tap is ignored unless both the listener and the appointment are set and the
        // appointment has a non-empty CSN.
        if (listener == null || appointment == null) {
            return;
        }

        if (TextUtils2.isEmpty(appointment.getCsn())) {
            return;
        }

        // Only the DEFAULT status starts check-in; every other status, including SIGNEDIN and
        // CHECKEDIN, opens arrival details.
        if (appointment.getArrivalStatus() == Appointment.ArrivalStatus.DEFAULT) {
            listener.onCheckIn(appointment);
        } else {
            listener.onArrivalDetails(appointment);
        }
    }

    @Override
    public void setListener(Object listener) {
        // Objects that are not ArrivalActionListeners, including null, are ignored, and the
        // previous listener stays in place.
        if (listener instanceof ArrivalActionListener) {
            this.listener = (ArrivalActionListener) listener;
        }
    }

    @Override
    public void onAppointmentEvent(AppointmentViewState event) {
        // The appointment is replaced before rebuilding, so later taps act on the new appointment.
        // The event and its appointment must be non-null.
        this.appointment = event.appointment;
        updateBanner(appointment);
    }

    /**
     * Interface for a listener to receive callbacks relating to the arrival banner.
     */
    public interface ArrivalActionListener {
        /**
         * Callback for when an appointment check in action is selected.
         *
         * @param appointment The appointment that is to be checked in.
         */
        void onCheckIn(Appointment appointment);

        /**
         * Callback for when details is tapped on an appointment.
         *
         * @param appointment The appointment whose details are to be shown.
         */
        void onArrivalDetails(Appointment appointment);
    }
}

/*
 * Presents one past visit as a list row. The text getters read from the Appointment and return
 * null where data is missing, and the open methods forward taps to a PastItemListener such as
 * PastAppointmentsViewModel. The row keeps its own unread flag in an observable, seeded from the
 * appointment at construction. markViewed is the only path that clears the flag, and it updates
 * the appointment at the same time so the two stay in step.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the past appointments section: the visit, where and with whom it was, and the
 * summary, notes and feedback actions it offers.
 */
public class PastAppointmentItemViewModel implements ItemMarker {

    /**
     * Receives the actions taken on a past appointment row.
     */
    public interface PastItemListener {
        /**
         * The summary and notes callbacks also receive the row itself, so the receiver can call
         * markViewed on it.
         */
        void onSummaryRequested(PastAppointmentItemViewModel item, Appointment appointment);
        void onNotesRequested(PastAppointmentItemViewModel item, Appointment appointment);
        void onFeedbackRequested(Appointment appointment);
        void onOrganizationsRequested(Appointment appointment);
    }

    private final Appointment appointment;
    private final PastItemListener listener;
    /**
     * True while the visit has not been viewed.
     */
    private final PEChangeObservable<Boolean> unreadObservable;

    public PastAppointmentItemViewModel(Appointment appointment, PastItemListener listener) {
        this.appointment = appointment;
        this.listener = listener;
        // The flag is read once here; changes to the appointment's viewed flag made elsewhere
        // later do not reach the observable.
        this.unreadObservable = new PEChangeObservable<>(appointment.isNotViewed());
    }

    public Appointment getAppointment() {
        return appointment;
    }

    /**
     * The organizations the visit came from; shown when the visit is from an outside organization.
     */
    public List<OrganizationInfo> getVisitItems() {
        // Visits from this organization get a fresh empty list, not null, so callers can iterate
        // without a null check.
        return isExternalOrganization() ? appointment.getOrganizationInfoList() : new ArrayList<OrganizationInfo>();
    }

    public boolean isExternalOrganization() {
        return appointment.isExternalOrganization();
    }

    public DateViewModel getDate() {
        if (appointment.getDate() == null) {
            // With no date there is no DateViewModel, and the accessibility label then skips the
            // date line.
            return null;
        }
        return new DateViewModel(appointment.getDate(), appointment.getTimeZone());
    }

    public String getTitleText(Context context) {
        return appointment.getTypeDisplayName(context);
    }

    public String getSubtitleText(Context context) {
        DisplayText status = appointment.getStatusDisplay();
        return status == null ? null : status.getText(context);
    }

    public String getDischargeText(Context context) {
        if (appointment.getDischargeDate() == null) {
            return null;
        }
        // Shows the date only, formatted in the appointment's own time zone.
        return context.getString(R.string.wp_appointment_discharged_date_string,
                DateUtil.formatDate(context, appointment.getDischargeDate(), DateUtil.DateFormatType.DATE, appointment.getTimeZone()));
    }

    public String getProviderText(Context context) {
        Provider provider = appointment.getPrimaryProvider();
        return provider == null ? null : provider.getName();
    }

    public String getDepartmentText(Context context) {
        Department department = appointment.getPrimaryDepartment();
        return department == null ? null : department.getName();
    }

    /**
     * The read state of the visit: true while unread.
     */
    public PEChangeObservable<Boolean> getUnreadObservable() {
        return unreadObservable;
    }

    public DisplayText getAccessibilityLabelObject() {
        // The text is built lazily: the lambda runs with whichever Context later resolves it, so
        // it reads the title, date and lines as they are at that moment.
        return new DisplayText.CompositeText(context -> {
            // Lines are joined with newlines in a fixed order: title, date description, then
            // status, provider and department, skipping blank ones. For example, title "Office
            // Visit", no date, a blank status, provider "provider" and department "clinic" give
            // "Office Visit\nprovider\nclinic".
            StringBuilder builder = new StringBuilder(StringUtils.isBlank(getTitleText(context)) ? "" : getTitleText(context));
            DateViewModel date = getDate();
            if (date != null) {
                builder.append("\n").append(date.getContentDescription());
            }
            for (String part : new String[]{getSubtitleText(context), getProviderText(context), getDepartmentText(context)}) {
                if (!StringUtils.isBlank(part)) {
                    builder.append("\n").append(part);
                }
            }
            return builder.toString();
        });
    }

    public boolean isAvsVisible() {
        return AppointmentDisplayManager.isVisitSummaryViewable(appointment);
    }

    public IconTextButtonViewModel getAvsButton() {
        // Each call builds a new button view model.
        return new IconTextButtonViewModel(new DisplayText.ResourceText(R.string.wp_after_visit_summary), R.drawable.wp_icon_statements);
    }

    public boolean isNotesVisible() {
        // Notes are shown only when the appointment has a clinical note and the display manager
        // also allows details.
        return appointment.isClinicalNoteAvailable() && AppointmentDisplayManager.isDetailsViewable(appointment);
    }

    public IconTextButtonViewModel getNotesButton() {
        return new IconTextButtonViewModel(new DisplayText.ResourceText(R.string.wp_appointments_list_past_notes_button_title), R.drawable.wp_inbox_messages);
    }

    public boolean isFeedbackVisible() {
        // The button is shown when at least one feedback questionnaire link exists; the list must
        // not be null.
        return !appointment.getFeedbackQuestionnaireLinks().isEmpty();
    }

    public IconTextButtonViewModel getFeedbackButton() {
        return new IconTextButtonViewModel(new DisplayText.ResourceText(R.string.wp_appointments_list_past_feedback_button_title), R.drawable.wp_icon_questionnaire);
    }

    /**
     * Marks the visit as viewed; returns whether it was unread until now.
     */
    boolean markViewed() {
        // A null value counts as read, since only Boolean.TRUE passes this check.
        boolean wasUnread = Boolean.TRUE.equals(unreadObservable.getValue());
        // Only the first call on an unread visit changes anything and returns true; later calls
        // return false, so the caller's toggle event fires once per visit.
        if (wasUnread) {
            appointment.setNotViewed(false);
            unreadObservable.setValue(false);
        }
        return wasUnread;
    }

    /**
     * The organization icon was tapped.
     */
    public void openOrganizations() {
        // Taps are dropped when no listener was given.
        if (listener != null) listener.onOrganizationsRequested(appointment);
    }

    /**
     * The row or its visit summary button was tapped.
     */
    public void openAvs() {
        if (listener != null) listener.onSummaryRequested(this, appointment);
    }

    public void openNotes() {
        if (listener != null) listener.onNotesRequested(this, appointment);
    }

    /**
     * The feedback questionnaire button was tapped.
     */
    public void openFeedback() {
        if (listener != null) listener.onFeedbackRequested(appointment);
    }
}

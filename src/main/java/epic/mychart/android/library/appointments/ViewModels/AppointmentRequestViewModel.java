/*
 * Backs one row of the appointment requests list. One constructor builds a schedule row that only
 * shows a count message in plural form; the other builds a row for a single request and creates
 * each text only when its source value is non-empty. Texts are DisplayText objects resolved
 * against a Context when a getter is called, and each getter returns null for a text that was
 * never built. Taps are passed on to the AppointmentRequestActions listener, if one was given.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.AppointmentRequest;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.utilities.TextUtils2;

public class AppointmentRequestViewModel implements ItemMarker {

    /**
     * Only the count constructor sets this true, and only for a positive count.
     */
    private Boolean showScheduleText = false;
    private AppointmentRequestActions listener;
    private DisplayText scheduleText;
    private AppointmentRequest request;
    private DisplayText titleText;
    private DisplayText submittedDateText;
    private DisplayText statusText;
    private DisplayText phoneText;
    private DisplayText actionsText;
    private DisplayText detailsText;

    /**
     * Constructor for schedule appointment request view model
     *
     * @param numberRequest Number of schedulable requests
     * @param listener View model listener interface
     */
    public AppointmentRequestViewModel(final int numberRequest, AppointmentRequestActions listener) {
        // A count of zero or less leaves every field at its default: no schedule text and no
        // listener, so taps are ignored and every getter returns null.
        if (numberRequest <= 0) {
            return;
        }
        showScheduleText = true;
        this.listener = listener;
        this.scheduleText = new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {

            @Override
            public String getText(Context ctx) {
                // The plural form is chosen from numberRequest, so a count of 1 and a count of 3
                // can pick different wordings from the same resource.
                return ctx.getResources().getQuantityString(R.plurals.wp_appointments_list_appointment_requests_schedule_text, numberRequest);
            }
        });
    }

    /**
     * Constructor for appointment request view model
     *
     * @param request AppointmentRequest
     * @param listener View model listener interface
     */
    public AppointmentRequestViewModel(final AppointmentRequest request, AppointmentRequestActions listener) {
        this.request = request;
        this.listener = listener;

        // The title is worked out each time it is read: the request's name, or the pending label
        // when the name is empty.
        this.titleText = new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
            @Override
            public String getText(Context ctx) {
                if (!TextUtils2.isEmpty(request.getName())) {
                    return request.getName();
                } else {
                    return ctx.getString(R.string.wp_appointments_list_appointment_requests_pending_label);
                }
            }
        });

        // The date is formatted once here, so later changes to the request's ordered date don't
        // reach this text; if formatting gives an empty string, the submitted-date text stays
        // null.
        final String submittedDate = DateUtil.formatDate(request.getOrderedDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
        if (!TextUtils2.isEmpty(submittedDate)) {
            this.submittedDateText = new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
                @Override
                public String getText(Context ctx) {
                    return ctx.getString(R.string.wp_appointments_list_appointment_requests_submitted_date_text, submittedDate);
                }
            });
        }

        // Status and phone are checked for emptiness now but read from the request again at
        // display time.
        if (!TextUtils2.isEmpty(request.getStatus())) {
            this.statusText = new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
                @Override
                public String getText(Context ctx) {
                    return ctx.getString(R.string.wp_appointments_list_appointment_requests_status_text, request.getStatus());
                }
            });
        }
        if (!TextUtils2.isEmpty(request.getResponsiblePhone())) {
            this.phoneText = new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
                @Override
                public String getText(Context ctx) {
                    // The phone number goes into the instruction string through
                    // StringUtils.getStringEscaped rather than ctx.getString.
                    return StringUtils.getStringEscaped(ctx, R.string.wp_appointments_list_appointment_requests_responsible_phone_instructions, request.getResponsiblePhone());
                }
            });
        }

        // Both action texts depend only on the request having a non-empty FdiID, and neither
        // includes any request data.
        if (!TextUtils2.isEmpty(request.getFdiID())) {
            this.actionsText = new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
                @Override
                public String getText(Context ctx) {
                    return ctx.getString(R.string.wp_appointments_list_appointment_requests_additional_actions_instructions);
                }
            });
            this.detailsText = new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
                @Override
                public String getText(Context ctx) {
                    return ctx.getString(R.string.wp_appointments_list_appointment_requests_additional_actions_details);
                }
            });
        }
    }

    /**
     * Gets the additional actions details text.
     *
     * @return The additional actions details text.
     */
    public String getDetailsText(Context ctx) {
        // Like the other text getters, this returns null when the text was not built in the
        // constructor.
        return detailsText == null ? null : detailsText.getText(ctx);
    }

    /**
     * Gets the actions for the appointment.
     *
     * @return The actions for the appointment.
     */
    public String getActionsText(Context ctx) {
        return actionsText == null ? null : actionsText.getText(ctx);
    }

    /**
     * Gets the submitted date
     *
     * @return The submitted date
     */
    public String getSubmittedDateText(Context ctx) {
        return submittedDateText == null ? null : submittedDateText.getText(ctx);
    }

    /**
     * @return Whether the schedule text is shown
     */
    public Boolean getShowScheduleText() {
        // Never null: it starts false and can only be set to true.
        return showScheduleText;
    }

    /**
     * Gets the phone number
     *
     * @return The phone number
     */
    public String getPhoneText(Context ctx) {
        return phoneText == null ? null : phoneText.getText(ctx);
    }

    /**
     * @return The related appointment request
     */
    public AppointmentRequest getRequest() {
        // Null for a row built by the count constructor.
        return this.request;
    }

    /**
     * Gets the label for schedule text
     *
     * @return The label for request
     */
    public String getScheduleText(Context ctx) {
        return scheduleText == null ? null : scheduleText.getText(ctx);
    }

    /**
     * Gets the status text for appointment request
     *
     * @return The status text
     */
    public String getStatusText(Context ctx) {
        return statusText == null ? null : statusText.getText(ctx);
    }

    public String getTitleText(Context ctx) {
        return titleText == null ? null : titleText.getText(ctx);
    }

    /**
     * Invoked via the item tap event.
     */
    public void onItemTapped() {
        // The listener is null when the count constructor got a count of zero or less, or when
        // null was passed in.
        if (this.listener == null) {
            return;
        }

        // For a schedule row the request passed on is null.
        this.listener.onRequestSelected(this.request);
    }

    /**
     * Invoked via the action tap event.
     */
    public void onActionTapped() {
        if (this.listener == null) {
            return;
        }

        this.listener.onDetailsRequested();
    }

    /**
     * Callbacks a row reports its taps to.
     */
    public interface AppointmentRequestActions {
        void onRequestSelected(AppointmentRequest request);
        void onDetailsRequested();
    }
}

package com.brivitra.patientengagement.todo.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Parcel;
import android.util.MutableInt;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Appointment;
import com.brivitra.patientengagement.todo.models.EVisit;
import com.brivitra.patientengagement.todo.models.HealthAdvisory;
import com.brivitra.patientengagement.todo.models.ListItemModel;
import com.brivitra.patientengagement.todo.models.Medication;
import com.brivitra.patientengagement.todo.models.MedsBucketTask;
import com.brivitra.patientengagement.todo.models.MedsGroupTask;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.NotificationGroup.ReleasedGroups;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.PatientFriendlyName;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskGroup;
import com.brivitra.patientengagement.todo.models.TaskInfo;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.tasks.ToDoRecycleAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility methods for the ToDo component.
 */
public class ToDoUtils {


    public static String getHealthAdvisoryLastDoneText(HealthAdvisory advisory, Context context) {
        String lastDone = "";
        HealthAdvisory.Status status = advisory.getStatus();
        // The last-done line is left out for addressed and completed advisories, since their
        // status text already carries that date. It is also left out when there is no date, and
        // the result is then an empty string.
        if (advisory.getLastDoneDate() != null
                && status != HealthAdvisory.Status.ADDRESSED
                && status != HealthAdvisory.Status.COMPLETED) {
            lastDone = context.getString(R.string.wp_todo_healthAdvisory_last_done_on,
                    DateUtil.formatDate(advisory.getLastDoneDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR));
        }
        return lastDone;
    }

    /**
     * Converts the API returned integer that is seconds since midnight to the Date
     * object using the current day as the date.
     *
     * @param seconds the seconds since midnight.
     * @return the date as the current day at the given seconds since midnight.
     */
    public static Date secondsToTodayDate(int seconds) {
        Calendar calendar = Calendar.getInstance();
        // Whole hours are taken from the seconds since midnight. For example, 30600 s gives hour 8
        // and minute 30.
        int hour = seconds / 3600;
        // Leftover seconds below a minute are dropped. For example, 30659 s still gives 08:30.
        int minute = (seconds % 3600) / 60;
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Only the hour and minute are set, so the seconds and milliseconds of the current moment
        // stay in the result.
        return calendar.getTime();
    }

    /**
     * Method to convert notification groups into user-presentable string based on the enum values.
     * Notification groups without an associated enum value use their own name. Returns blank
     * string when given notificationGroup is null.
     *
     * @param notificationGroup the notification group to get the name for
     * @param context           the context used for retrieving strings
     * @return user friendly group name
     */
    public static String getNotificationGroupName(NotificationGroup notificationGroup, Context context) {
        // A null group gives an empty name, not an exception.
        if (notificationGroup == null) {
            return "";
        } else if (ReleasedGroups.MORNING.getId() == notificationGroup.getNumber()) {
            return context.getString(R.string.wp_todo_reminder_group_morning);
        } else if (ReleasedGroups.MIDDAY.getId() == notificationGroup.getNumber()) {
            return context.getString(R.string.wp_todo_reminder_group_midday);
        } else if (ReleasedGroups.AFTERNOON.getId() == notificationGroup.getNumber()) {
            return context.getString(R.string.wp_todo_reminder_group_afternoon);
        } else if (ReleasedGroups.EVENING.getId() == notificationGroup.getNumber()) {
            return context.getString(R.string.wp_todo_reminder_group_evening);
        } else if (ReleasedGroups.BEDTIME.getId() == notificationGroup.getNumber()) {
            return context.getString(R.string.wp_todo_reminder_group_bedtime);
        } else if (ReleasedGroups.AS_NEEDED.getId() == notificationGroup.getNumber()) {
            return context.getString(R.string.wp_todo_reminder_group_as_needed);
        } else if (ReleasedGroups.ANYTIME.getId() == notificationGroup.getNumber()) {
            // The ANYTIME group maps to the by-end-of-day string.
            return context.getString(R.string.wp_todo_reminder_group_byendofday);
        } else if (ReleasedGroups.OTHER.getId() == notificationGroup.getNumber()) {
            return context.getString(R.string.wp_todo_reminder_group_other);
        } else {
            return notificationGroup.getTitle();
        }
    }

    /**
     * Utility for formatting a TextView's input text and tint color to indicate status.
     *
     * @param advisory           The HealthAdvisory that the TextView corresponds to.
     * @param context            The current application Context.
     * @param statusText         The StringBuilder for storing the HealthAdvisory's status text.
     * @param formattedDateText  The StringBuilder for storing the formatted date used in the status text.
     * @param textColorResId     The Mutable Integer for storing the HealthAdvisory's status text color resource id.
     * @param reusableStringUtil A reusable StringBuilder, cleared when the advisory has been submitted.
     */
    public static void formatHealthAdvisoryStatus(HealthAdvisory advisory,
                                                  Context context,
                                                  StringBuilder statusText,
                                                  StringBuilder formattedDateText,
                                                  MutableInt textColorResId,
                                                  StringBuilder reusableStringUtil) {
        // Both output builders are cleared first so a caller can reuse them across rows without
        // leftover text.
        statusText.setLength(0);
        formattedDateText.setLength(0);
        String dueDateOverrideText = advisory.getDueDateOverride();
        HealthAdvisory.Status advisoryStatus = advisory.getStatus();
        // A submitted advisory always shows its submission date. This wins over both the override
        // text and the status, and no text color is set on this path.
        if (advisory.getUpdateInfo() != null && advisory.getUpdateInfo().isUpdatePending()) {
            //Depending on the status, we display some string if it's due and has a due date
            // override. But if this advisory has been submitted, we don't show the due
            // date override anymore.
            reusableStringUtil.setLength(0);
            formattedDateText.append(DateUtil.formatDate(advisory.getUpdateInfo().getEnteredDateISO(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));

            //Don't show the last submitted date if it can't be formatted into a date
            if (!StringUtils.isNullOrWhiteSpace(formattedDateText)) {
                statusText.append(context.getString(R.string.wp_todo_healthAdvisory_last_submitted, formattedDateText));
            } else {
                statusText.setLength(0);
            }
        } else if (!StringUtils.isNullOrWhiteSpace(dueDateOverrideText)
                && (advisoryStatus == HealthAdvisory.Status.OVERDUE
                || advisoryStatus == HealthAdvisory.Status.DUE)) {
            //As long as this is a non-blank string then set it
            statusText.append(advisory.getDueDateOverride());
            //If the due date override string is "<blank>" we won't show it to the user.
            if (statusText.toString().equalsIgnoreCase("<blank>")) {
                statusText.setLength(0);
            }
            //set text color based on status
            if (advisoryStatus == HealthAdvisory.Status.OVERDUE) {
                textColorResId.value = R.color.wp_HealthAdvisory_Overdue;
            } else {
                textColorResId.value = R.color.wp_HealthAdvisory_Due;
            }
        } else {
            // Each case sets the color and then falls back to a dateless string when the relevant
            // date formats to blank.
            switch (advisoryStatus) {
                // Aged-out and excluded advisories share the never-due color and the not-due text,
                // and have no date.
                case AGED_OUT:
                case EXCLUDED:
                    textColorResId.value = R.color.wp_HealthAdvisory_NeverDue;
                    statusText.append(context.getString(R.string.wp_todo_healthAdvisory_not_due));
                    break;
                case COMPLETED:
                    textColorResId.value = R.color.wp_HealthAdvisory_Completed;
                    formattedDateText.append(DateUtil.formatDate(advisory.getLastDoneDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                    if (StringUtils.isNullOrWhiteSpace(formattedDateText)) {
                        statusText.append(context.getString(R.string.wp_todo_healthAdvisory_completed));
                    } else {
                        statusText.append(context.getString(R.string.wp_todo_healthAdvisory_completed_on, formattedDateText));
                    }
                    break;
                case ADDRESSED:
                    textColorResId.value = R.color.wp_HealthAdvisory_Addressed;
                    formattedDateText.append(DateUtil.formatDate(advisory.getLastDoneDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                    if (StringUtils.isNullOrWhiteSpace(formattedDateText)) {
                        statusText.append(context.getString(R.string.wp_todo_healthAdvisory_addressed));
                    } else {
                        statusText.append(context.getString(R.string.wp_todo_healthAdvisory_addressed_on, formattedDateText));
                    }
                    break;
                case NOT_DUE:
                    textColorResId.value = R.color.wp_HealthAdvisory_NotDue;
                    formattedDateText.append(DateUtil.formatDate(advisory.getDueDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                    if (StringUtils.isNullOrWhiteSpace(formattedDateText)) {
                        statusText.append(context.getString(R.string.wp_todo_healthAdvisory_not_due));
                    } else {
                        statusText.append(context.getString(R.string.wp_todo_healthAdvisory_not_due_until, formattedDateText));
                    }
                    break;
                case POSTPONED:
                    textColorResId.value = R.color.wp_HealthAdvisory_Postponed;
                    formattedDateText.append(DateUtil.formatDate(advisory.getPostponedDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                    if (StringUtils.isNullOrWhiteSpace(formattedDateText)) {
                        statusText.append(context.getString(R.string.wp_todo_healthAdvisory_postponed));
                    } else {
                        statusText.append(context.getString(R.string.wp_todo_healthAdvisory_postponed_until, formattedDateText));
                    }
                    break;
                case DUE_SOON:
                    textColorResId.value = R.color.wp_HealthAdvisory_DueSoon;
                    formattedDateText.append(DateUtil.formatDate(advisory.getDueDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                    if (StringUtils.isNullOrWhiteSpace(formattedDateText)) {
                        statusText.append(context.getString(R.string.wp_todo_healthAdvisory_due_soon));
                    } else {
                        statusText.append(context.getString(R.string.wp_todo_healthAdvisory_due_on, formattedDateText));
                    }
                    break;
                // A DUE advisory without a formattable due date gets no status text. Unlike the
                // other cases, it has no fallback string.
                case DUE:
                    //Because first if block handles if override text by itself
                    textColorResId.value = R.color.wp_HealthAdvisory_Due;
                    formattedDateText.append(DateUtil.formatDate(advisory.getDueDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                    if (!StringUtils.isNullOrWhiteSpace(formattedDateText)) {
                        statusText.append(context.getString(R.string.wp_todo_healthAdvisory_due_since, formattedDateText));
                    }
                    break;
                // The text from the dateless fallback here is the not-due-yet string, even though
                // the color is the overdue color.
                case OVERDUE:
                    //Because first if block handles if override text by itself
                    textColorResId.value = R.color.wp_HealthAdvisory_Overdue;
                    formattedDateText.append(DateUtil.formatDate(advisory.getDueDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                    if (StringUtils.isNullOrWhiteSpace(formattedDateText)) {
                        statusText.append(context.getString(R.string.wp_todo_healthAdvisory_not_due_yet));
                    } else {
                        statusText.append(context.getString(R.string.wp_todo_healthAdvisory_overdue_since, formattedDateText));
                    }
                    break;
                // For statuses not listed, the color output is not set, so the caller's value
                // remains. Server status text is shown only if it is non-blank.
                default:
                    //This could be an "Unknown" status, but let's still display any text we received
                    if (!StringUtils.isNullOrWhiteSpace(advisory.getStatusText())) {
                        statusText.append(advisory.getStatusText());
                    }
                    break;
            }
        }
    }

    /**
     * A stored -1 is read back as null, which mirrors writeDate. Because of this, a real date at
     * exactly -1 ms from the epoch cannot be told apart from null.
     */
    public static Date readDate(Parcel parcel) {
        long value = parcel.readLong();
        return value != -1 ? new Date(value) : null;
    }

    /**
     * This writes exactly one long per date, including when the date is null, so readDate can
     * always read the parcel in the same order.
     */
    public static void writeDate(Parcel parcel, Date date) {
        if (date != null) {
            parcel.writeLong(date.getTime());
        } else {
            parcel.writeLong(-1);
        }
    }

    /**
     * This returns false for views that are not VISIBLE or that have zero height, so unlaid-out
     * rows never count as visible.
     */
    private static boolean isViewFullyVisible(View target, View container) {
        Rect out = new Rect();
        // getDrawingRect includes the container's scroll offset. It is compared against the
        // target's Y position, which is relative to the container.
        container.getDrawingRect(out);
        if (target.getVisibility() != View.VISIBLE) return false;
        if (target.getHeight() == 0 || container.getHeight() == 0) return false;
        float y = target.getY();
        float end = y + target.getHeight();
        // The view must start at or below the top edge and end at or above the bottom edge. A row
        // cut off by even one pixel returns false.
        return out.top <= y && out.bottom >= end;
    }

    /**
     * Gets the visible TaskInstances already in the recyclerViewAdapter
     * @param recyclerView the recyclerview list to check visibility for.
     * @return the fully visible TaskInstances, or null if the adapter is not a ToDoRecycleAdapter.
     */
    public static List<TaskInstance> getVisibleTaskInstances(RecyclerView recyclerView) {
        //check that adapter is ToDoRecycleAdapter.
        if(!(recyclerView.getAdapter() instanceof ToDoRecycleAdapter)){
            // A null return means the adapter is of a different type. This differs from an empty
            // list, which means no fully visible task rows.
            return null;
        }
        List<TaskInstance> retArr = new ArrayList<>();
        ToDoRecycleAdapter adapter = (ToDoRecycleAdapter) recyclerView.getAdapter();
        int size = adapter.getItemCount();
        RecyclerView.ViewHolder viewHolder;
        Object item;
        for (int position = 0; position < size; position++) {
            // This asks the RecyclerView for the holder at each adapter position. A null holder
            // means the row is not laid out and is skipped.
            viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
            //if view is visible and non null.
            if (viewHolder != null && isViewFullyVisible(viewHolder.itemView, recyclerView)) {
                item = adapter.getItemAt(position);
                if (item instanceof TaskInstance) {
                    retArr.add((TaskInstance) item);
                } else if (item instanceof MedsGroupTask) {
                    // The cast to the base TaskGroup works because MedsGroupTask is checked just
                    // above.
                    retArr.addAll(((TaskGroup) item).getTaskInstances());
                }
            }
        }

        return retArr;
    }

    /**
     * Factory method to get an appropriate title for a given appointment.
     *
     * @param appointment The Appointment to get the visit title for.
     * @param context     The context used for retrieving strings.
     * @return The formatted title for the visit.
     */
    public static String getAppointmentVisitTitle(Appointment appointment, Context context) {
        // eVisits use their own status-based title and skip the visit type logic.
        if (appointment.hasEVisit()) {
            return getEVisitAppointmentTitle(appointment, context);
        }
        String visitTypeTitle = appointment.getVisitTypeName();
        if (StringUtils.isNullOrWhiteSpace(visitTypeTitle)) {
            // if the visit type title is null or empty,
            // check if this appointment has components
            int numAppointmentComponents = appointment.getComponentCount();
            // Titles are built from component appointments only when the appointment's own visit
            // type title is blank.
            if (numAppointmentComponents > 0) {
                ArrayList<Appointment> appointmentComponents = appointment.getComponentAppointments();
                Appointment firstComponentAppointment = appointmentComponents.get(0);
                // get the title for the first component to use in the resource string
                String firstComponentTitle = firstComponentAppointment.getVisitTypeName();
                // if this title is also null/empty,
                // use the default visit string.
                if (StringUtils.isNullOrWhiteSpace(firstComponentTitle)) {
                    firstComponentTitle = context.getString(R.string.wp_todo_default_visit_string);
                }
                // One component uses its title directly. Two components name both. Three or more
                // name the first and give a count of the rest, so 4 components give the first
                // title plus "3".
                if (numAppointmentComponents == 1) {
                    // this appointment only has one component, use its visit title
                    visitTypeTitle = firstComponentTitle;
                } else if (numAppointmentComponents == 2) {
                    String secondComponentTitle;
                    Appointment secondComponentAppointment = appointmentComponents.get(1);
                    // get the visit title of the second component.
                    secondComponentTitle = secondComponentAppointment.getVisitTypeName();
                    // if the title of the second component is null/empty
                    if (StringUtils.isNullOrWhiteSpace(secondComponentTitle)) {
                        // set the second title to the default visit string
                        secondComponentTitle = context.getString(R.string.wp_todo_default_visit_string);
                    }
                    visitTypeTitle = context.getString(R.string.wp_todo_appointment_panel_visit_title_two_component_appointments, firstComponentTitle, secondComponentTitle);
                } else {
                    visitTypeTitle = context.getString(R.string.wp_todo_appointment_panel_visit_title_more_than_two_component_appointments, firstComponentTitle, Integer.toString(numAppointmentComponents - 1));
                }
            } else {
                // if this appointment has no components,
                // use the default visit string.
                visitTypeTitle = context.getString(R.string.wp_todo_default_visit_string);
            }
        }
        return visitTypeTitle;
    }

    /**
     * Factory method to get an appropriate title for an eVisit appointment.
     *
     * @param appointment The Appointment to get the eVisit title for.
     * @param context     The context used for retrieving strings.
     * @return The formatted title for the eVisit.
     */
    private static String getEVisitAppointmentTitle(Appointment appointment, Context context) {
        String title;
        EVisit eVisit = appointment.getEVisit();
        String reason = eVisit.getReasonForVisit();
        // This assumes the organization context is present. Only a null organization falls back to
        // the built-in eVisit name.
        IPEOrganization org = ContextProvider.getInstance().getOrganizationContext().getOrganization();
        String eVisitName;
        if (org != null) {
            eVisitName = org.getCustomString(context, IPEOrganization.OrganizationCustomString.EVISIT_NAME);
        } else {
            eVisitName = context.getString(R.string.wp_futureappointment_evisit_name);
        }
        // Whether e-check-in has completed decides the eVisit status that is used for the title.
        boolean isCompleted = (appointment.getCheckInStatus() == Appointment.ECheckInStatus.COMPLETED);
        EVisit.EVisitStatus status = eVisit.getEVisitStatus(isCompleted);
        switch (status) {
            case NEW_MESSAGE:
                title = context.getString(R.string.wp_todo_evisit_unread_response, eVisitName, reason);
                break;
            case SUBMITTED:
            case UNDER_REVIEW:
            case READ_MESSAGE:
            case DELETED_RESPONSE:
                title = context.getString(R.string.wp_todo_evisit_submitted, eVisitName, reason);
                break;
            default:
                // By default, just set the title as "Not submitted"
                title = context.getString(R.string.wp_todo_evisit_not_submitted, eVisitName, reason);

                // However, use the provider initiated title if the eVisit is provider initiated
                // and check-in is not in progress
                if (eVisit.isProviderInitiated() &&
                        !(appointment.getCheckInStatus() == Appointment.ECheckInStatus.IN_PROGRESS)) {
                    title = context.getString(R.string.wp_todo_evisit_pinit, eVisitName, reason);
                }
                break;
        }
        return title;
    }

    /**
     * Gets an appropriate title for a given ListItemModelEntry.
     *
     * @param listItemModelEntry The ListItemModelEntry to get the title for.
     * @param context            The context used for retrieving strings.
     * @param patientContext     The patient context used for retrieving strings and expected features.
     * @return The formatted title, if any, or an empty string.
     */
    public static String getListItemTitle(ListItemModel.ListItemModelEntry listItemModelEntry, Context context, PatientContext patientContext) {
        return getItemTitle(listItemModelEntry.getItem(), context, patientContext);
    }

    /**
     * Gets an appropriate title for a given item.
     *
     * @param item           The item to get the title for.
     * @param context        The context used for retrieving strings.
     * @param patientContext The patient context used for retrieving strings and expected features.
     * @return The formatted title, if any, or an empty string.
     */
    public static String getItemTitle(Object item, Context context, PatientContext patientContext) {
        //If the item is an appointment, return its visit title
        if (item instanceof Appointment) {
            return getAppointmentVisitTitle((Appointment) item, context);
        } else if (item instanceof HealthAdvisory) {
            return ((HealthAdvisory) item).getName();
        } else if (item instanceof TaskInstance) {
            TaskInstance task = (TaskInstance) item;
            // If the task is a medication task, return the medication display name
            if (task.getDocType() == Task.TaskDocType.MAR) {
                return MedicationNameUtils.getMedicationDisplayName(task.getTaskInfo().getMedication(), context, patientContext);
            }
            // Otherwise, return the name of the task itself
            else {
                return task.getTaskInfo().getTitle();
            }
        } else if (item instanceof MedsBucketTask) {
            return context.getString(R.string.wp_todo_medscoach_medsbucket_title);
        } else if (item instanceof MedsGroupTask) {
            return ((MedsGroupTask) item).getTitle(context);
        } else {
            // Unrecognized item types give an empty title rather than null.
            return "";
        }
    }

    /**
     * This will directly convert a tasks action time to it's local timezone time with respect to
     * the organizations timezone.
     *
     * @param date                   The action time to convert.
     * @param notificationGroup      The notification group associated with the action time. If this is null default action time is assumed to be associated with the action time.
     * @param localTimeZoneInfo      The meta data containing the time zone offset.
     * @param defaultActionTimeInfo  The default action time time zone offset.
     * @return Returns the converted date. Note that this returned value is not to be meant displayed but instead is to be properly associated with the time zone info.
     */
    public static Date convertReminderTime(Date date, NotificationGroup notificationGroup, TimeZoneInfo localTimeZoneInfo, TimeZoneInfo defaultActionTimeInfo) {

        // A null input returns null, so no offset lookups are made.
        if (date == null) {
            return null;
        }

        TimeZoneInfo notificiationInfo = null;

        // This is the difference in milliseconds between the local offset and the default action
        // time offset. A local offset of -8h with a default of -5h gives -10800000, so the time
        // moves three hours earlier.
        long deviceOffset = localTimeZoneInfo.getOffsetMillis() - defaultActionTimeInfo.getOffsetMillis();

        // If we have no notification group, compute based on the action time

        if (notificationGroup == null || notificationGroup.getNumber() == 0) {
            // The date keeps its own time of day and is only moved by the offset difference.
            date = new Date(date.getTime() + deviceOffset);
        } else {
            Date notificationGroupDate;

            // A user-set custom time takes precedence over the group's default time.
            if (notificationGroup.getPersonalizedTime() != null) {
                notificationGroupDate = notificationGroup.getPersonalizedTime();
            } else {
                notificationGroupDate = notificationGroup.getDefaultTime();
            }

            // The pattern ends in ZZZZZ so it accepts an offset written without a colon, such as
            // +0000. Locale.US keeps digit and field parsing independent of the device locale.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
            Date defaultLocalTime;
            try {
                // A fixed instant far in the past is parsed so the device zone's offset is read at
                // a moment without daylight saving. The group time then keeps the same clock value
                // all year round.
                defaultLocalTime = dateFormat.parse("1840-12-31T00:00:00+0000");
            } catch (ParseException e) {
                // This fallback only runs if the fixed literal fails to parse. The offset is then
                // taken at the current moment, so daylight saving may shift it.
                defaultLocalTime = new Date();
            }
            // Compute the device offset at a fixed date in 1840 so that daylight savings
            // does not affect the notification group time.
            notificiationInfo = getDefaultTimeZoneInfoAt(defaultLocalTime);

            // The group time is moved from device-local to UTC-based milliseconds using the
            // fixed-date offset. For example, in a zone at -06:00 a stored 08:00 becomes 14:00 UTC
            // before the time of day is extracted.
            notificationGroupDate = new Date(notificationGroupDate.getTime() - notificiationInfo.getOffsetMillis());

            // Get the time of day of the notification group in milliseconds
            Date dateWithoutTime = DateUtil.getStartOfDay(notificationGroupDate);
            // This is the time of day in milliseconds since the start of that day. For example,
            // 08:30 gives 8*3600000 + 30*60000 = 30600000.
            Long notificationMilliseconds = notificationGroupDate.getTime() - dateWithoutTime.getTime();

            // Convert the milliseconds removed to another devices location
            notificationMilliseconds = notificationMilliseconds - defaultActionTimeInfo.getOffsetMillis() + getDefaultTimeZoneInfo().getOffsetMillis();

            // Add our time to the date
            Date todayDate = DateUtil.getStartOfDay(new Date(date.getTime() + localTimeZoneInfo.getOffsetMillis() - getDefaultTimeZoneInfo().getOffsetMillis()));
            // The result carries the action date's day and the group's converted time of day. Any
            // time of day in the input date is discarded.
            date = new Date(todayDate.getTime() + notificationMilliseconds);
        }
        return date;
    }

    /**
     * Gets the current ToDo list title from the customStringTable, falling back to default string.
     *
     * @param context the current context
     * @return the ToDo list title string
     */
    public static String getToDoTitle(Context context) {
        String todoTitle = "";
        // The organization's custom string is looked up only when every link of the context chain
        // is non-null.
        if (context != null && ContextProvider.getInstance().getOrganizationContext() != null && ContextProvider.getInstance().getOrganizationContext().getOrganization() != null) {
            todoTitle = ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(context, IPEOrganization.OrganizationCustomString.TODO);
        }
        // A null context returns an empty string. Otherwise a blank custom string falls back to
        // the built-in title.
        if (context != null && StringUtils.isNullOrWhiteSpace(todoTitle)) {
            todoTitle = context.getResources().getString(R.string.wp_todo_title);
        }
        return todoTitle;
    }

    public static boolean canViewApptReview(PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "APPTREVIEW");
    }

    public static boolean canViewHealthReminderSchedule(PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "HEALTHREMINDERSCHEDULE");
    }

    public static boolean canCreatePatientCreatedTasks(PatientContext patientContext) {
        boolean canCreate = false;

        if (patientContext != null) {
            IPEOrganization organization = patientContext.getOrganization();

            if (organization != null) {
                // Organizations with the dedicated security points check the patient-created view
                // point. Others reuse the assigned tasks access.
                if (organization.isFeatureAvailable(SupportedFeature.TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS)) {
                    canCreate = hasSecurityPoint(patientContext, "PATIENTCREATEDTASKSVIEW");
                } else {
                    // If the org hasn't been updated to support the security points
                    // then they follow the assigned tasks value
                    canCreate = canAccessAssignedTasks(patientContext);
                }
                // The patient-created task feature must also be available, whichever security
                // point path was taken.
                canCreate &= organization.isFeatureAvailable(SupportedFeature.PATIENT_CREATED_TASK);
            }
        }
        return canCreate;
    }

    /**
     * Determines whether the patient has the ability to view health reminders.
     *
     * @param patientContext the PatientContext to check for the security point for.
     * @return Whether the patient can view health reminders.
     */
    public static boolean canViewHealthReminders(PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "HEALTHREMINDERS");
    }

    /**
     * Determines whether the current proxy patient or patient has the ability to view assigned tasks.
     *
     * @param patientContext the PatientContext to check for the security point for.
     * @return Whether the patient can view assigned tasks.
     */
    public static boolean canViewAssignedTasks(PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "ASSIGNEDTASKS");
    }

    public static boolean canAccessAssignedTasks(PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "ASSIGNEDTASKS");
    }

    /**
     * Has MyChartRef refresh the current patient's alerts.
     *
     * @param context the android context to refresh them with.
     */
    public static void refreshPatientAlerts(Context context) {
        ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class).refreshPatientAlerts(context);
    }

    public static boolean canUsePersistentQuestionnaires(PatientContext patientContext) {
        boolean canUse = false;

        if (patientContext != null) {
            IPEOrganization organization = patientContext.getOrganization();
            IPEPatient patient = patientContext.getPatient();

            if (organization != null && patient != null) {
                canUse = organization.isFeatureAvailable(SupportedFeature.TO_DO_PERSISTENT_QUESTIONNAIRES);
                // Persistent questionnaires need the feature, assigned task view and action
                // rights, and a patient who is not admitted. A null organization or patient gives
                // false.
                canUse &= canAccessAssignedTasks(patientContext) && canPerformAssignedTasksAction(patientContext);
                canUse &= !patient.isAdmitted();
            }
        }

        return canUse;
    }

    /**
     * Determine if a certain task can be performed on the given context.
     *
     * @param taskInfo       the task to check
     * @param patientContext the current patient context.
     * @return True if the task perform action is available, false otherwise
     */
    public static boolean canPerformTaskAction(TaskInfo taskInfo, PatientContext patientContext) {

        // Patient-created tasks are checked with the patient-created action rights. All other
        // tasks use the assigned task action point.
        if (taskInfo.isHidden()) {
            return canCreatePatientTasksAction(patientContext);
        } else {
            return canPerformAssignedTasksAction(patientContext);
        }
    }

    public static boolean canPerformAssignedTasksAction(PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "ASSIGNEDTASKSACTON");
    }

    public static boolean canCreatePatientTasksAction(PatientContext patientContext) {
        boolean canCreate = false;

        if (patientContext != null) {
            IPEOrganization organization = patientContext.getOrganization();

            if (organization != null) {
                // This mirrors canCreatePatientCreatedTasks, but checks the action points instead
                // of the view points.
                if (organization.isFeatureAvailable(SupportedFeature.TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS)) {
                    canCreate = hasSecurityPoint(patientContext, "PATIENTCREATEDTASKSACTON");
                } else {
                    // If the org hasn't been updated to support the security points
                    // then they follow the assigned tasks value
                    canCreate = canPerformAssignedTasksAction(patientContext);
                }
                canCreate &= organization.isFeatureAvailable(SupportedFeature.PATIENT_CREATED_TASK);
            }
        }
        return canCreate;
    }

    public static boolean canCreatePatientTasksAsSelf(PatientContext patientContext) {
        // Proxy users can never create tasks as themselves, even when both create checks pass. The
        // null check happens inside the earlier calls, so a null context returns false before
        // isPatientProxy is reached.
        return canCreatePatientCreatedTasks(patientContext) && canCreatePatientTasksAction(patientContext) && !patientContext.isPatientProxy();
    }

    /**
     * This checks the logged-in user's own patient record, not the current patient, so a proxy's
     * own rights decide.
     */
    public static boolean canPersonalizeAssignedTaskTimeAsProxy(PatientContext patientContext) {
        // A missing context, user or user patient returns false.
        if (patientContext != null && patientContext.getUser() != null) {
            IPEPatient patient = patientContext.getUser().getPatient();
            if (patient == null) {
                return false;
            }
            return patient.hasSecurityPoint("ASSIGNEDTASKSPERSONALIZETIME");
        } else {
            return false;
        }
    }

    public static boolean canPersonalizeAssignedTaskTime(PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "ASSIGNEDTASKSPERSONALIZETIME");
    }

    public static boolean canReceiveMyc3TaskNotifications(PatientContext patientContext) {
        boolean canReceive = false;
        if (patientContext != null) {
            IPEOrganization organization = patientContext.getOrganization();
            canReceive = organization != null && organization.isFeatureAvailable(SupportedFeature.MYC3_TASK_TYPE_NOTIFICATIONS);
        }
        return canReceive;
    }

    public static boolean canMarkHealthMaintenanceComplete(PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "HMMARKASCOMPLETE");
    }

    public static boolean canViewUpcomingOrders(PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "UPCOMINGORDERS");
    }

    public static boolean canMakeAppointment(PatientContext patientContext) {
        return hasSecurityPoint(patientContext, "MAKEAPPT");
    }

    // Proxy users are checked against the current patient, others against the user
    private static boolean hasSecurityPoint(PatientContext patientContext, String securityPoint) {
        // A null context always means no permission.
        if (patientContext == null) {
            return false;
        }
        if (patientContext.isPatientProxy()) {
            IPEPatient currentPatient = patientContext.getPatient();
            if (currentPatient != null) {
                return currentPatient.hasSecurityPoint(securityPoint);
            } else {
                return false;
            }
        } else {
            // This assumes a non-proxy context always has a user, and getUser is not null-checked
            // here.
            return patientContext.getUser().hasSecurityPoint(securityPoint);
        }
    }

    /**
     * This is read from the device's default zone at call time, so changing the device zone
     * changes later results.
     */
    public static TimeZoneInfo getDefaultTimeZoneInfo() {
        return new TimeZoneInfo(TimeZone.getDefault().getID());
    }

    /**
     * This is the offset at the given instant, which lets callers avoid the daylight saving state
     * of the current moment.
     */
    protected static TimeZoneInfo getDefaultTimeZoneInfoAt(Date date) {
        return new TimeZoneInfo(TimeZone.getDefault().getID(), date);
    }

    static String getAppointmentTimeZoneName(Appointment appointment, Date appointmentDate) {
        TimeZone displayTimeZone;
        // The device zone is used when the appointment asks for it or has no zone of its own.
        if (appointment.isTelemedicine()) {
            displayTimeZone = TimeZone.getDefault();
        } else {
            displayTimeZone = appointment.getTimeZone();
        }
        if (displayTimeZone == null) {
            displayTimeZone = TimeZone.getDefault();
        }
        // The daylight name is chosen only if the zone observes daylight saving and the
        // appointment date falls inside it. For example, a summer date gives the daylight
        // abbreviation.
        boolean isDaylightSavingsTime = displayTimeZone.useDaylightTime() && displayTimeZone.inDaylightTime(appointmentDate);
        return displayTimeZone.getDisplayName(isDaylightSavingsTime, TimeZone.SHORT, LocaleUtil.getDeviceLocale());
    }

    public static String getRecurrenceDescription(Context context, PatientCreatedTask patientCreatedTask) {
        // No recurrence is checked before the null recurrence check, so it wins even when a
        // recurrence object exists.
        if (patientCreatedTask.isSingleInstance()) {
            return context.getResources().getString(R.string.wp_todo_patientcreatedtask_create_no_recurrence);
        } else {
            if (patientCreatedTask.getFrequencyInfo() == null) {
                return null;
            } else if (patientCreatedTask.getFrequencyInfo().getCycleLength() % 7 == 0) {
                // The count is passed twice: once to choose the plural form and once as the format
                // argument.
                return context.getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_selection_weeks, patientCreatedTask.getFrequencyInfo().getCycleLength() / 7, (patientCreatedTask.getFrequencyInfo().getCycleLength() / 7));
            } else {
                return context.getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_selection_days, patientCreatedTask.getFrequencyInfo().getCycleLength(), (patientCreatedTask.getFrequencyInfo().getCycleLength()));
            }
        }
    }

    public static void showServerError(Activity activity) {
        // A null activity shows nothing, so callers may pass an activity that has already gone.
        if (activity != null) {
            ToastUtil.makeText(activity, R.string.wp_generic_servererror, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Tells the home page that to-do data changed, so its feed reloads the to-do items.
     */
    public static void notifyToDoChanged(Context context) {
        if (context != null) {
            BroadcastManager.sendBroadcast(context, new Intent("com.brivitra.patientengagement.homepage.broadcast.FeedLiveModel#ACTION_HOME_PAGE_FEED_INVALIDATED"));
        }
    }

    public static class DrawableTintUtils {

        /**
         * Method for tinting the provided Drawable with the provided @ColorInt
         * @param drawable The Drawable to be tinted
         * @param color The tint color
         * @return the provided Drawable tinted with a color.
         */
        public static Drawable tintDrawable(Drawable drawable, @ColorInt int color) {
            Drawable returnDrawable = drawable;
            LayerDrawable layerDrawable = null;
            // Only tint the dedicated layer of a multi-layer drawable when it has one
            if (drawable instanceof LayerDrawable) {
                LayerDrawable candidateLayerDrawable = (LayerDrawable) drawable;
                if (candidateLayerDrawable.getNumberOfLayers() > 1) {
                    Drawable tintedLayer = candidateLayerDrawable.findDrawableByLayerId(R.id.wp_drawable_tintedlayer);
                    if (tintedLayer != null) {
                        layerDrawable = candidateLayerDrawable;
                        returnDrawable = tintedLayer;
                    }
                }
            }
            // The drawable is wrapped so tinting also works on older platform versions.
            returnDrawable = DrawableCompat.wrap(returnDrawable);
            // mutate keeps the tint from spreading to other users of the same drawable state.
            returnDrawable.mutate();
            DrawableCompat.setTint(returnDrawable, color);

            if (layerDrawable != null) {
                // The tinted wrapper replaces the original layer, so the other layers keep their
                // colors and the same LayerDrawable is returned.
                layerDrawable.setDrawableByLayerId(R.id.wp_drawable_tintedlayer, returnDrawable);
                return layerDrawable;
            }

            return returnDrawable;
        }
    }

    public static class StringJoinUtils {

        /**
         * Method to create a String by joining the elements of the providing collection using the providing separator string.
         * @param itemStringCollection The collection of Strings to join.
         * @param separator The String separator.
         * @return The joined String.
         */
        public static String joinWithSeparator(Collection<String> itemStringCollection, String separator) {
            //If no items then return empty string
            if(itemStringCollection == null || itemStringCollection.isEmpty()) {
                return "";
            }
            //If separator is null or empty then default to space
            if(StringUtils.isNullOrWhiteSpace(separator)) {
                separator = " ";
            }
            StringBuilder joinedString = new StringBuilder();
            boolean first = true;
            for(String s : itemStringCollection) {
                if(first) {
                    first = false;
                } else {
                    joinedString.append(separator);
                }
                // Null elements are appended as the text "null".
                joinedString.append(s);
            }
            return joinedString.toString();
        }
    }

    public static class AppointmentDisplayUtils {

        /**
         * Factory method to determine the appropriate label to display for the provided
         * appointment. The name shown on the appointment can be a single name,
         * a synthesized name representing several appointments, or possibly null
         * if no name is available.
         *
         * @param appointment    The appointment currently being shown
         * @param patientContext the patientContext from which organization details can be retrieved
         * @return The display name for the provided appointment.
         */
        public static String getAppointmentDisplayName(PatientContext patientContext, Appointment appointment) {
            // A null appointment goes to the else branch and calls getPanelDisplayName on it.
            if(appointment != null && appointment.getComponentCount() == 0) {
                // This appointment has no components

                if (appointment.getFirstProvider() != null && appointment.getFirstProvider().getName() != null) {
                    // A provider name is used first for an appointment with no components.
                    return appointment.getFirstProvider().getName();
                } else if (!isPanelAppointmentsEnabled(patientContext)) {
                    // Panel appointments are disabled, and no provider name is available
                    if (appointment.getParentAppointment() != null) {
                        // Possibly show the name of the parent appointment
                        return appointment.getParentAppointment().getVisitTypeName();
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                // This a panel or multi-appointment
                return appointment.getPanelDisplayName();
            }
        }

        /**
         * Method for getting the time for an appointment as a CharSequence.
         * The CharSequence will be contain a second line indicating the time zone of the appointment when necessary
         *
         * @param context     The context used for retrieving string resources.
         * @param appointment The Appointment to get the time label for.
         * @return A CharSequence representing the appointment time.
         */
        public static CharSequence getAppointmentTimeLabel(Context context, Appointment appointment) {
            Pair<String, String> appointmentTimeZonePair = getAppointmentTimeText(context, appointment);
            //If we have no time zone
            if (appointmentTimeZonePair.second.length() == 0) {
                return appointmentTimeZonePair.first;
            }
            return context.getString(R.string.wp_futureappointment_appointment_time_with_time_zone, appointmentTimeZonePair.first, appointmentTimeZonePair.second);
        }

        /**
         * Gets the appointment time text. Shows On Demand text for on-demand appointments and
         * eVisit text for eVisits; otherwise shows the time, in the default timezone if no time
         * zone is available.
         *
         * @param context context of the running app
         * @param appt    the appointment to get the text for
         * @return a Pair<String, String> with the first string being the time text and if applicable,
         * the second string being the timezone.
         */

        public static Pair<String, String> getAppointmentTimeText(Context context, Appointment appt) {
            String timeStr;
            String timeZoneName = "";
            if (appt.isOnDemandVideoVisit()) {
                timeStr = context.getString(R.string.wp_futureappointment_time_ondemand);
            } else if (appt.hasEVisit()) {
                EVisit visit = appt.getEVisit();
                String eVisitName;
                IPEOrganization org = ContextProvider.getInstance().getOrganizationContext().getOrganization();
                if (org != null) {
                    eVisitName = org.getCustomString(context, IPEOrganization.OrganizationCustomString.EVISIT_NAME);
                } else {
                    eVisitName = context.getString(R.string.wp_futureappointment_evisit_name);
                }

                // A provider-initiated eVisit shows no time text unless e-check-in is in progress.
                if (visit.isProviderInitiated() &&
                        (appt.getCheckInStatus() != Appointment.ECheckInStatus.IN_PROGRESS)) {
                    timeStr = "";
                } else {
                    timeStr = context.getString(R.string.wp_futureappointment_time_evisit, eVisitName);
                }
            } else {
                Date timeDate;
                // The arrival time is shown instead of the start time when the appointment
                // requests it.
                if (appt.shouldShowOnlyArrivalTime()) {
                    timeDate = appt.getArrivalDate();
                } else {
                    timeDate = appt.getDate();
                }
                TimeZone timeZone = appt.getTimeZone();
                if (timeZone != null) {
                    TimeZone displayZone = timeZone;
                    // The appointment's own zone is still compared below, so a device-zone display
                    // can carry a zone name when the zones differ.
                    if (appt.isTelemedicine()) {
                        displayZone = TimeZone.getDefault();
                    }
                    timeStr = DateUtil.formatDateInTimeZone(timeDate, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES, displayZone);
                    // The zone name is added only when the appointment zone differs from the
                    // device's default zone.
                    if (!TimeZone.getDefault().equals(timeZone)) {
                        timeZoneName = getAppointmentTimeZoneName(appt, timeDate);
                    }
                } else {
                    timeStr = DateUtil.formatDate(timeDate, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
                }
            }
            return new Pair<>(timeStr, timeZoneName);
        }

        public static boolean isPanelAppointmentsEnabled(PatientContext patientContext) {
            return patientContext != null
                    && patientContext.getOrganization() != null
                    && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.PANEL_APPOINTMENTS);
        }

        public static boolean isRegularAppointment(Appointment appointment) {
            return !appointment.hasEVisit() && !appointment.isOnDemandVideoVisit();
        }
    }

    public static class MedicationNameUtils {

        public static String getMedicationInstructions(Medication medication, Context context, PatientContext patientContext) {
            String medicationInstructions;
            // Non-blank instructions are always used, and anticoagulant orders are wrapped in
            // their own string.
            if (medication != null && !StringUtils.isNullOrWhiteSpace(medication.getInstructions())) {
                if (medication.isAnticoagOrder()) {
                    medicationInstructions = context.getString(R.string.wp_todo_meds_anticoag_order_instructions, medication.getInstructions());
                } else {
                    medicationInstructions = medication.getInstructions();
                }
            } else if (hasNoMedicationName(medication, patientContext)) {
                medicationInstructions = context.getString(R.string.wp_todo_meds_empty_default_description);
            } else {
                medicationInstructions = "";
            }
            return medicationInstructions;
        }

        public static String getMedicationDisplayName(Medication medication, Context context, PatientContext patientContext) {
            String genericName = "";
            // Friendly names are tried only when the organization supports them, and the first
            // entry is used.
            if (patientContext != null && patientContext.getOrganization() != null && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_FRIENDLY_NAME)) {
                genericName = getFriendlyNameText(medication.getPatientFriendlyNames(), 0, context);
            }

            // The fallback order is friendly name, then display name, then name, then the default
            // title. This assumes medication is not null.
            if (StringUtils.isNullOrWhiteSpace(genericName)) {
                genericName = medication.getProductName();
                if (StringUtils.isNullOrWhiteSpace(genericName)) {
                    genericName = medication.getName();
                }
            }

            if (StringUtils.isNullOrWhiteSpace(genericName)) {
                genericName = context.getString(R.string.wp_todo_meds_empty_names_default_title);
            }
            return genericName;
        }

        public static String getMedicationGenericName(Medication medication, Context context, PatientContext patientContext) {
            String genericName = "";
            if (medication != null
                    && context != null
                    && patientContext != null
                    && patientContext.getOrganization() != null
                    && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_FRIENDLY_NAME)) {
                // The generic name is the second friendly name entry, index 1. The result is empty
                // when the feature is off or any input is null, and null when the entry is absent.
                genericName = getFriendlyNameText(medication.getPatientFriendlyNames(), 1, context);
            }
            return genericName;
        }

        public static String getFriendlyNameText(ArrayList<PatientFriendlyName> friendlyNames, int index, Context context) {
            String nameText = null;
            // An index past the end, or a null list, gives null.
            if (friendlyNames != null && index < friendlyNames.size()) {
                PatientFriendlyName name =  friendlyNames.get(index);
                // Type codes "1" and "2" wrap the name in the common name and generic name
                // strings. Any other type uses the raw name.
                if (name.getCaptionType().equals("1")) {
                    nameText= context.getString(R.string.wp_todo_meds_common_name, name.getText());
                } else if (name.getCaptionType().equals("2")) {
                    nameText = context.getString(R.string.wp_todo_meds_generic_name, name.getText());
                } else {
                    nameText = name.getText();
                }
            }
            return nameText;
        }

        public static Boolean hasNoMedicationName(Medication medication, PatientContext patientContext) {
            if (medication != null) {
                // A friendly name counts only when the feature is available. After that, the
                // display name and then the name are checked.
                if (patientContext != null
                        && patientContext.getOrganization() != null
                        && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_FRIENDLY_NAME)
                        && hasUsableFriendlyName(medication.getPatientFriendlyNames(), 0)) {
                    return false;
                } else if (!StringUtils.isNullOrWhiteSpace(medication.getProductName())) {
                    return false;
                } else if (!StringUtils.isNullOrWhiteSpace(medication.getName())) {
                    return false;
                }
            }
            // A null medication is treated as having no name.
            return true;
        }

        public static Boolean hasUsableFriendlyName(ArrayList<PatientFriendlyName> friendlyNames, int index) {
            if (friendlyNames != null && index < friendlyNames.size()) {
                PatientFriendlyName name = friendlyNames.get(index);
                // Types "1" and "2" count as usable even when their name is blank. Other types
                // need a non-blank name.
                if (name.getCaptionType().equals("1") || name.getCaptionType().equals("2")) {
                    return true;
                } else if (!StringUtils.isNullOrWhiteSpace(name.getText())) {
                    return true;
                }
            }
            return false;
        }
    }
}

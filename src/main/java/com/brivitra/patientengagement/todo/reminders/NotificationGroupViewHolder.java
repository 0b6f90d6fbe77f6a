/*
 * Binds one notification group row: its name, an icon, a time shown in the device's zone, and a
 * summary of its tasks, and handles taps on the row. The shown time is the group's personalized or
 * default time, shifted by the device offset minus the patient's notification zone offset, then
 * formatted in GMT so no second shift occurs. Tapping the description switches between a task
 * count and the task names. Any other tap asks the picker listener for a time picker, with this
 * holder as the callback. onTimeSet converts the picked time back to seconds of day in the
 * patient's zone, passes it to the data host, and shows a spinner until the row is bound again.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ListItemModel;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.shared.TimePickerFragment;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class NotificationGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        TimePickerFragment.TimePickerListener {
    private final TextView bucketNameView;
    private final TextView timeView;
    private final TextView descriptionView;
    private NotificationGroup notificationGroup;
    private ManageScheduleDataFragment.ScheduleDataHost dataHost;
    private ManageScheduleDisplayFragment.ScheduleTimePickerListener pickerListener;
    /**
     * Number of distinct task titles in the bound group; it is reset on each bind.
     */
    private int taskCount;
    private String taskNames;
    private boolean descriptionExpanded;
    private PatientContext patientContext;

    private ProgressBar loadingIcon;
    private ImageView iconView;
    /**
     * Seconds in a day, used to wrap converted times into the range 0 to 86399.
     */
    private final int secondsPerDay = 24 * 60 * 60;

    private Context getContext() {
        return itemView.getContext();
    }

    private String getDescriptionText() {
        if (descriptionExpanded) {
            return taskNames;
        }
        Resources resources = getContext().getResources();
        // The collapsed text uses the plural form chosen by the count, with the count inserted as
        // a string. The expanded text is simply the joined names.
        String format = resources.getQuantityString(R.plurals.wp_todo_personalize_schedule_bucket_description,
                taskCount);
        return String.format(format, String.valueOf(taskCount));
    }

    private Date getAdjustedTime(NotificationGroup group) {
        Date notificationTime = getGroupDate(group);
        TimeZoneInfo groupTimeZone = new TimeZoneInfo(dataHost.getTimeZoneSetting().getNotificationTimeZoneTitle());
        TimeZoneInfo localTimeZone = new TimeZoneInfo(TimeZone.getDefault().getID());
        // For example, with a local offset of -5h and a group zone offset of -8h, a stored 08:00
        // moves by +3h and shows as 11:00. The result is read as a GMT wall-clock time, not as a
        // real instant.
        return new Date(notificationTime.getTime() + localTimeZone.getOffsetMillis() - groupTimeZone.getOffsetMillis());
    }

    private Date getGroupDate(NotificationGroup group) {
        // A personalized time takes precedence; the group's default time is used only when none is
        // set.
        Date notificationTime = group.getPersonalizedTime();
        if (notificationTime == null) {
            notificationTime = group.getDefaultTime();
        }
        return notificationTime;
    }

    private void updateIcon() {
        // A number matching none of the five released groups leaves the image unchanged.
        if(notificationGroup.getNumber() == NotificationGroup.ReleasedGroups.MORNING.getId()) {
            iconView.setImageResource(R.drawable.wp_icon_time_morning);
        } else if (notificationGroup.getNumber() == NotificationGroup.ReleasedGroups.MIDDAY.getId()) {
            iconView.setImageResource(R.drawable.wp_icon_time_midday);
        } else if (notificationGroup.getNumber() == NotificationGroup.ReleasedGroups.EVENING.getId()) {
            iconView.setImageResource(R.drawable.wp_icon_time_evening);
        } else if (notificationGroup.getNumber() == NotificationGroup.ReleasedGroups.BEDTIME.getId()) {
            iconView.setImageResource(R.drawable.wp_icon_time_bedtime);
        } else if (notificationGroup.getNumber() == NotificationGroup.ReleasedGroups.ANYTIME.getId()) {
            iconView.setImageResource(R.drawable.wp_icon_time_byendofday);
        }
    }

    private void toggleDescription() {
        descriptionExpanded = !descriptionExpanded;
        descriptionView.setText(getDescriptionText());
        // The new text is announced so a screen reader reads the content that just changed.
        descriptionView.sendAccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        descriptionView.announceForAccessibility(descriptionView.getText());
    }

    public NotificationGroupViewHolder(View view, ManageScheduleDataFragment.ScheduleDataHost dataHost, ManageScheduleDisplayFragment.ScheduleTimePickerListener pickerListener, PatientContext patientContext) {
        super(view);
        bucketNameView = (TextView)view.findViewById(R.id.wp_reminder_schedule_bucket_name);
        timeView = (TextView)view.findViewById(R.id.wp_reminder_schedule_bucket_time);
        descriptionView = (TextView)view.findViewById(R.id.wp_reminder_schedule_bucket_description);
        loadingIcon = (ProgressBar)view.findViewById(R.id.wp_reminder_schedule_bucket_loading_icon);
        iconView = (ImageView)view.findViewById(R.id.wp_reminder_schedule_bucket_icon);
        // Both the row and the description send taps here; onClick tells them apart by view id.
        view.setOnClickListener(this);
        descriptionView.setOnClickListener(this);
        this.dataHost = dataHost;
        this.pickerListener = pickerListener;
        taskCount = 0;
        taskNames = "";
        descriptionExpanded = false;
        this.patientContext = patientContext;
    }

    public void bind(NotificationGroup group) {
        IPETheme theme = null;
        if (ContextProvider.getInstance().getOrganizationContext() != null &&
                ContextProvider.getInstance().getOrganizationContext().getOrganization() != null) {
            theme = ContextProvider.getInstance().getOrganizationContext().getOrganization().getTheme();
        }
        bucketNameView.setText(ToDoUtils.getNotificationGroupName(group, getContext()));
        String adjustedTimeString = DateUtil.formatDate(
                getAdjustedTime(group), DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES, TimeZone.getTimeZone("GMT"));
        timeView.setText(adjustedTimeString);
        // The time takes the theme's tint color only when the patient may personalize times and a
        // theme exists; otherwise it is black.
        if (ToDoUtils.canPersonalizeAssignedTaskTime(patientContext) && theme != null) {
            timeView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
        else {
            timeView.setTextColor(getContext().getResources().getColor(R.color.wp_Black));
        }
        notificationGroup = group;
        if (dataHost != null) {
            // Task names and count are rebuilt on every bind, so a recycled holder shows the
            // names and count of the group it is now bound to.
            taskCount = 0;
            taskNames = "";
            if (taskNames.equals("")) {
                Set names = new HashSet();
                // The key has to match the decimal-string bucket keys the host built from the task
                // list.
                List entries = dataHost.getVisibleTasks(Long.toString(notificationGroup.getNumber()));
                Iterator entryIter = entries.iterator();
                while (entryIter.hasNext()) {
                    ListItemModel.ListItemModelEntry entry = (ListItemModel.ListItemModelEntry)entryIter.next();
                    names.add(ToDoUtils.getListItemTitle(entry, getContext(), patientContext));
                }
                // Titles are collected in a set, so two entries with the same title count once.
                // Set order is not fixed, so the joined names may come out in any order.
                taskCount = names.size();
                taskNames = ToDoUtils.StringJoinUtils.joinWithSeparator(names,", ");
            }
        }
        descriptionExpanded = false;
        descriptionView.setText(getDescriptionText());
        // With no tasks the description is hidden, and onClick will not toggle it either.
        descriptionView.setVisibility(taskCount == 0 ? View.GONE : View.VISIBLE);
        // A fresh bind replaces the spinner shown by onTimeSet with the time again.
        loadingIcon.setVisibility(View.INVISIBLE);
        timeView.setVisibility(View.VISIBLE);
        updateIcon();
    }

    @Override
    public void onTimePickerCancelled(boolean isCanceled) {
        // NOP
    }

    @Override
    public void onClick(View view) {
        // Tapping the description toggles it only when there are tasks. Any other tap opens the
        // picker if the patient may personalize times and no save is in progress.
        if (view.getId() == descriptionView.getId() && taskCount > 0) {
            toggleDescription();
        }
        else if (ToDoUtils.canPersonalizeAssignedTaskTime(patientContext) && !dataHost.isSaveInProgress()) {
            Calendar greg = Calendar.getInstance();
            Date notificationTime = getAdjustedTime(notificationGroup);
            // Reading the calendar in GMT returns the same hour and minute the row displays.
            greg.setTimeZone(TimeZone.getTimeZone("GMT"));
            greg.setTime(notificationTime);
            int hour = greg.get(Calendar.HOUR_OF_DAY);
            int minute = greg.get(Calendar.MINUTE);
            if (pickerListener != null) {
                pickerListener.showTimePicker(hour, minute, this);
            }
        }
    }

    @Override
    public boolean onTimeSet(TimePickerFragment timePicker, int hour, int minute) {
        boolean handled = false;
        // A negative hour or minute saves nothing and returns false.
        if (hour >= 0 && minute >= 0) {
            int time = hour * 60 * 60 + minute * 60;
            TimeZoneInfo patientTimeZone = new TimeZoneInfo(dataHost.getTimeZoneSetting().getNotificationTimeZoneTitle());
            // Converts the device-zone time back to the patient zone. For example, picking 11:00
            // gives 39600 s; with a default offset of -5h and a patient offset of -8h, the offset
            // is -10800 s, so 28800 s, or 08:00, is saved.
            int offset = - (ToDoUtils.getDefaultTimeZoneInfo().getOffsetMillis() - patientTimeZone.getOffsetMillis()) / 1000;
            time += offset;
            // For example, picking 01:00 with an offset of -10800 gives -7200, which wraps to
            // 79200 s, or 22:00.
            if (time < 0) {
                time += secondsPerDay;
            }
            if (time >= secondsPerDay) {
                time -= secondsPerDay;
            }
            // The spinner replaces the time until the host refreshes or rebinds this row.
            loadingIcon.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.INVISIBLE);
            if (dataHost != null) {
                dataHost.setGroupTime(Long.toString(notificationGroup.getNumber()),time);
            }
            handled = true;
        }
        return handled;
    }
}

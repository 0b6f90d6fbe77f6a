/*
 * Drives the manage-schedule list. Row 0 is a header with help text and rows 1 to n are the n
 * notification groups from the schedule data host. When the time-zone customization feature is on,
 * one extra row after them holds the time-zone settings. The schedule data and action listener are
 * set by setters after construction and are handed into view holders when those are created.
 * Partial updates arrive as PartialUpdate payloads and are applied only to the time-zone row,
 * without a full rebind. The helper methods map group numbers and schedule rows to adapter
 * positions.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.ArrayList;
import java.util.List;

public class ManageScheduleRecyclerListAdapter extends RecyclerView.Adapter {

    private PatientContext patientContext;
    private Fragment fragment;
    /**
     * Read once in the constructor, so the row count does not follow later changes to the
     * organization's features.
     */
    private boolean timeZoneCustomizationEnabled;

    private ManageScheduleDataFragment.ScheduleDataHost scheduleData;

    private ManageScheduleDisplayFragment.ScheduleTimePickerListener actionListener;

    /**
     * Public flag read on each full bind of the time-zone row to decide whether it shows its
     * loading state.
     */
    public boolean showTimeZoneLoading;

    /**
     * Holders created before this is called keep whatever schedule data they were given at
     * creation; only new holders see the new value.
     */
    public void setScheduleData(ManageScheduleDataFragment.ScheduleDataHost scheduleData) {
        this.scheduleData = scheduleData;
    }

    public void setActionListener(ManageScheduleDisplayFragment.ScheduleTimePickerListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Maps each row kind to the int view type returned by getItemViewType and matched again in
     * onCreateViewHolder.
     */
    private enum ManageScheduleRecyclerListViewType {
        Header(1),
        ScheduleList(2),
        TimeZoneSection(3);

        private int value;
        ManageScheduleRecyclerListViewType(int value) { this.value = value; }

        static int getViewTypeValue(ManageScheduleRecyclerListViewType manageScheduleRecyclerListViewType) { return manageScheduleRecyclerListViewType.value; }
    }

    public enum PartialUpdateType {
        AlertWhenTimeZoneDifferDidChange,
        NotificationTimeZoneIsChanging,
        NotificationTimeZoneDidChange
    }

    /**
     * An inner, non-static class, so each instance belongs to an adapter; outside callers obtain
     * one through createPartialUpdate.
     */
    public class PartialUpdate {
        private PartialUpdateType type;
        private Object payload;

        public PartialUpdate(PartialUpdateType type, Object payload) {
            this.type = type;
            this.payload = payload;
        }

        public PartialUpdateType getType() { return type; }

        public Object getPayload() { return payload; }
    }

    public ManageScheduleRecyclerListAdapter(PatientContext patientContext, Fragment f) {
        this.patientContext = patientContext;
        this.fragment = f;
        // Requires a patient context whose organization is set, since it is dereferenced here.
        this.timeZoneCustomizationEnabled = patientContext.getOrganization().isFeatureAvailable(SupportedFeature.MYC3_TIMEZONE_CUSTOMIZATION);
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 groups, position 0 is the header, positions 1 to 3 are groups and position 4 is
        // the time-zone row. Every position other than 0 reads scheduleData, so it must be set by
        // then.
        if (position == 0) {
            return ManageScheduleRecyclerListViewType.getViewTypeValue(ManageScheduleRecyclerListViewType.Header);
        }
        else if (position > this.scheduleData.getNotificationGroups().size()) {
            return ManageScheduleRecyclerListViewType.getViewTypeValue(ManageScheduleRecyclerListViewType.TimeZoneSection);
        }
        else {
            return ManageScheduleRecyclerListViewType.getViewTypeValue(ManageScheduleRecyclerListViewType.ScheduleList);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 3 groups with the feature on gives 3 + 1 + 1 = 5 rows, and 4 with it off.
        // With no schedule data and the feature on, the count is 1, a lone header row that binding
        // leaves empty.
        int count = 0;
        if (this.scheduleData != null) {
            count = this.scheduleData.getNotificationGroups().size() + 1;
        }

        return this.timeZoneCustomizationEnabled ? count + 1 : count;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Without schedule data nothing is bound, and holders keep their inflated defaults.
        if (this.scheduleData != null) {
            if (position == 0) {
                this.bindHeader(holder);
            }
            else if (position > this.scheduleData.getNotificationGroups().size()) {
                TimeZoneSetting section = this.scheduleData.getTimeZoneSetting();
                ReminderTimeZoneViewHolder zoneViewHolder = ((ReminderTimeZoneViewHolder) holder);
                zoneViewHolder.bind(section, this.showTimeZoneLoading);
            }
            else {
                // The header occupies position 0, so group i is at adapter position i + 1.
                NotificationGroup group = (NotificationGroup) this.scheduleData.getNotificationGroups().get(position - 1);
                NotificationGroupViewHolder groupViewHolder = (NotificationGroupViewHolder) holder;
                groupViewHolder.bind(group);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // With no payloads this is a full rebind; the base implementation delegates to the
        // two-argument onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        }
        else {
            // Payloads for the header or group rows are ignored, which leaves those rows
            // unchanged.
            if (position > this.scheduleData.getNotificationGroups().size()) {
                // Payloads are applied in list order. Each type carries its own payload: a Boolean
                // for the alert switch, a String for the time zone, and none is read for the
                // loading state.
                for (PartialUpdate update : (List<PartialUpdate >)payloads) {
                    if (update.getType() == PartialUpdateType.AlertWhenTimeZoneDifferDidChange) {
                        ReminderTimeZoneViewHolder timeZoneViewHolder = (ReminderTimeZoneViewHolder) holder;
                        timeZoneViewHolder.updateAlertSwitch((Boolean) update.getPayload());
                    }
                    else if (update.getType() == PartialUpdateType.NotificationTimeZoneDidChange) {
                        ReminderTimeZoneViewHolder timeZoneViewHolder = (ReminderTimeZoneViewHolder) holder;
                        timeZoneViewHolder.showTimeZone((String) update.getPayload());
                    }
                    else if (update.getType() == PartialUpdateType.NotificationTimeZoneIsChanging) {
                        ReminderTimeZoneViewHolder timeZoneViewHolder = (ReminderTimeZoneViewHolder) holder;
                        timeZoneViewHolder.showLoading();
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null for an unknown view type; the three branches cover every value
        // getItemViewType returns.
        RecyclerView.ViewHolder holder = null;
        if (viewType == ManageScheduleRecyclerListViewType.getViewTypeValue(ManageScheduleRecyclerListViewType.Header)) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wp_cpn_manage_reminders_header_fragment, parent, false);
            holder = new ReminderHeaderViewHolder(view);
        }
        else if (viewType == ManageScheduleRecyclerListViewType.getViewTypeValue(ManageScheduleRecyclerListViewType.ScheduleList)) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wp_cpn_manage_reminders_group_cell, parent, false);
            // The group holder receives the current schedule data, action listener and patient
            // context at creation, so the setters must run before the list is laid out.
            holder = new NotificationGroupViewHolder(view, this.scheduleData, this.actionListener, this.patientContext);
        }
        else if (viewType == ManageScheduleRecyclerListViewType.getViewTypeValue(ManageScheduleRecyclerListViewType.TimeZoneSection)) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wp_cpn_time_zone_settings_fragment, parent, false);
            holder = new ReminderTimeZoneViewHolder(view, this.scheduleData, this.patientContext);
        }

        return holder;
    }

    /**
     * Chooses among three help texts: a proxy version that includes the patient's nickname, a self
     * version, or the text used when assigned task times cannot be personalized.
     */
    private void bindHeader(RecyclerView.ViewHolder viewHolderBase) {
        String helpText;
        if (ToDoUtils.canPersonalizeAssignedTaskTime(patientContext)) {
            if (patientContext.isPatientProxy()) {
                // The nickname fills the format placeholder in the proxy string.
                helpText = String.format(fragment.getContext().getString(R.string.wp_todo_personalize_schedule_helptext_patient),
                        patientContext.getPatient().getNickname());
            } else {
                helpText = fragment.getContext().getString(R.string.wp_todo_personalize_schedule_helptext);
            }
        } else {
            helpText = fragment.getContext().getString(R.string.wp_todo_personalize_onoff_no_security);
        }

        ((ReminderHeaderViewHolder) viewHolderBase).setHeaderText(helpText);
    }

    public PartialUpdate createPartialUpdate(PartialUpdateType type, Object payload) {
        return new PartialUpdate(type, payload);
    }

    /**
     * Returns -1 when there is no schedule data or no group has this number. Long.valueOf throws
     * NumberFormatException for non-numeric input. With groups numbered 7 and 9, passing "9"
     * yields 2.
     */
    public int indexOfGroup(String groupNumber) {
        int index = -1;

        if (this.scheduleData != null) {
            long szGroupNumber = Long.valueOf(groupNumber).longValue();

            List<NotificationGroup> footerGroups = this.scheduleData.getNotificationGroups();
            for (int i = 0; i < footerGroups.size(); i++) {
                NotificationGroup group = footerGroups.get(i);
                if (group.getNumber() == szGroupNumber) {
                    // Adapter positions are shifted by one for the header row
                    index = i + 1;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * This is the time-zone row when the feature is on, otherwise the last group row, and it is -1
     * when the count is 0.
     */
    public int getLastPosition() {
        return this.getItemCount() - 1;
    }

    /**
     * Returns the adapter positions 1 to n of the group rows as boxed Integers. It requires
     * scheduleData to be set.
     */
    public List getScheduleIndices() {
        List retval = new ArrayList();
        int count = this.scheduleData.getNotificationGroups().size();
        for (int i = 0; i < count; i++) {
            retval.add(i + 1);
        }

        return retval;
    }
}

/*
 * Shows a patient's reminder groups inside a parent fragment, which must supply both the data and
 * the time picker. onAttach takes the parent as the data host and as the picker listener.
 * onCreateView builds the list adapter from them, and onViewCreated attaches it and picks the
 * loading spinner or the list/message state from the host's load status. After that, the parent
 * forwards data events to the public refresh methods. These turn each event into a full adapter
 * refresh, a per-row refresh, or a partial update aimed at the adapter's last position or a
 * group's index.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.shared.TimePickerFragment;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.List;

/**
 * Shows the reminder groups list, an empty or error message, or a loading spinner, based on the
 * data host's load status. Its parent fragment must be both the data host and the time picker listener.
 */
public class ManageScheduleDisplayFragment extends Fragment {
    private TextView emptyView;
    private View groupsContainer;
    private RecyclerView recyclerView;
    private ManageScheduleDataFragment.ScheduleDataHost dataHost;
    private ScheduleTimePickerListener pickerListener;
    private ManageScheduleRecyclerListAdapter adapter;
    /**
     * Set by refreshAccess in onCreateView, and only used to choose which message updateVisibility
     * shows for an empty list.
     */
    private boolean hasAccess = false;
    /**
     * True only between onViewCreated and onDestroyView, and checked only by reloadData and
     * refreshIfReady.
     */
    private boolean isViewReady = false;

    private void updateVisibility() {
        // All view fields are assigned together in onViewCreated, so a null spinner means the
        // views have not been looked up yet.
        if (loadingView == null) {
            return;
        }
        // The spinner is hidden on every path through here; only showLoading makes it visible.
        loadingView.setVisibility(View.GONE);
        // Load status 1: the settings were loaded
        if (dataHost.getLoadStatus() == 1) {
            List groups = dataHost.getNotificationGroups();
            // A null list counts as empty. For example, status 1 with no groups and hasAccess
            // false shows the no-access text instead of the empty text.
            if (groups != null && !groups.isEmpty()) {
                groupsContainer.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            else {
                emptyView.setVisibility(View.VISIBLE);
                groupsContainer.setVisibility(View.GONE);
                if (hasAccess) {
                    emptyView.setText(R.string.wp_todo_manage_notification_groups_empty);
                }
                else {
                    emptyView.setText(R.string.wp_todo_manage_notification_groups_no_access);
                }
            }
        }
        else {
            // Any other load status shows the load error
            groupsContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.wp_todo_personalize_onoff_unable_to_load_settings);
        }
    }

    private View loadingView;

    /**
     * Stores the patient context under the argument key that getPatientContext reads back; the
     * host fragment uses the same key for its own arguments.
     */
    public static ManageScheduleDisplayFragment newInstance(PatientContext patientContext) {
        ManageScheduleDisplayFragment fragment = new ManageScheduleDisplayFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext",patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called only from onViewCreated, when the host reports load status 0.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        groupsContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void refreshAccess() {
        PatientContext patientContext = getPatientContext();
        hasAccess = ToDoUtils.canViewAssignedTasks(patientContext);
    }

    /**
     * Returns null when the fragment has no arguments or lacks the key, as when it is built
     * without newInstance.
     */
    private PatientContext getPatientContext() {
        if (getArguments() == null||!getArguments().containsKey("ToDo_PatientContext")) {
            return null;
        }
        return (PatientContext)getArguments().getParcelable("ToDo_PatientContext");
    }

    /**
     * Calls that arrive before the view exists or after it is destroyed are dropped. onViewCreated
     * reads the current load status anyway, so nothing is lost.
     */
    public void reloadData() {
        if (!isViewReady) {
            return;
        }
        adapter.notifyDataSetChanged();
        updateVisibility();
    }

    public void refreshChangedItems() {
        // Notifies one row change for each index the adapter reports. Like the other per-row
        // methods below, it relies on the adapter that onCreateView creates, and does not check
        // isViewReady.
        List<Integer> indices = adapter.getScheduleIndices();
        for (int i: indices) {
            adapter.notifyItemChanged(i);
        }
    }

    public void refreshSelectedItem() {
        // A negative last position means no row is selected, so nothing is refreshed.
        int position = adapter.getLastPosition();
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        }
    }

    public void onAlertTimeZoneDiffersChanged(boolean isChecked) {
        int position = adapter.getLastPosition();
        if (position >= 0) {
            // Passing a payload lets the adapter's bind apply just this change to the row instead
            // of a full rebind.
            ManageScheduleRecyclerListAdapter.PartialUpdate update = adapter.createPartialUpdate(ManageScheduleRecyclerListAdapter.PartialUpdateType.AlertWhenTimeZoneDifferDidChange, isChecked);
            adapter.notifyItemChanged(position,update);
        }
    }

    public void onNotificationTimeZoneChanged(String timeZone) {
        int position = adapter.getLastPosition();
        if (position >= 0) {
            ManageScheduleRecyclerListAdapter.PartialUpdate update = adapter.createPartialUpdate(ManageScheduleRecyclerListAdapter.PartialUpdateType.NotificationTimeZoneDidChange, timeZone);
            adapter.notifyItemChanged(position,update);
        }
    }

    /**
     * The flag is written into the adapter's showTimeZoneLoading field directly.
     */
    public void setShowTimeZoneLoading(boolean showTimeZoneLoading) {
        adapter.showTimeZoneLoading = showTimeZoneLoading;
    }

    public void onTimeZoneChanging() {
        int position = adapter.getLastPosition();
        if (position >= 0) {
            // The payload value is null; the update type alone tells the row that a time zone
            // change is in progress.
            ManageScheduleRecyclerListAdapter.PartialUpdate update = adapter.createPartialUpdate(ManageScheduleRecyclerListAdapter.PartialUpdateType.NotificationTimeZoneIsChanging, null);
            adapter.notifyItemChanged(position,update);
        }
    }

    public void refreshGroup(String groupId) {
        // Delegates directly; the host calls this after a group time is saved and calls
        // refreshGroupItem after a group time error.
        refreshGroupItem(groupId);
    }

    public void refreshGroupItem(String groupId) {
        int index = adapter.indexOfGroup(groupId);
        // A negative index means the group is not in the adapter's list, so no row is notified.
        if (index >= 0) {
            adapter.notifyItemChanged(index);
        }
    }

    public void refreshIfReady() {
        if (!isViewReady) {
            return;
        }
        // Unlike reloadData, the adapter is not notified; only the choice between list, empty text
        // and error text is redone, which the host uses after a load error.
        updateVisibility();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both contracts are taken from the parent fragment, not the activity;
        // ManageScheduleHostFragment implements both.
        Fragment parent = getParentFragment();
        if (!(parent instanceof ManageScheduleDataFragment.ScheduleDataHost)) {
            throw new IllegalArgumentException(parent.toString()
                    + " must implement " + ManageScheduleDataFragment.ScheduleDataHost.class.getName());
        }
        else {
            dataHost = (ManageScheduleDataFragment.ScheduleDataHost)parent;
        }
        if (!(parent instanceof ScheduleTimePickerListener)) {
            throw new IllegalArgumentException(parent.toString()
                    + " must implement " + ScheduleTimePickerListener.class.getName());
        }
        else {
            pickerListener = (ScheduleTimePickerListener)parent;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wp_cpn_manage_reminders_fragment,container,
                false);

        // The branded background applies only when the organization context, the organization and
        // its theme are all present; otherwise the layout's own background stays.
        if (ContextProvider.getInstance().getOrganizationContext() != null &&
                ContextProvider.getInstance().getOrganizationContext().getOrganization() != null &&
                ContextProvider.getInstance().getOrganizationContext().getOrganization().getTheme() != null) {
            IPEOrganization organization = ContextProvider.getInstance().getOrganizationContext().getOrganization();
            v.setBackgroundColor(organization.getTheme().getBrandedColor(getContext(),
                    IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        // The adapter is built here, before onViewCreated attaches it to the list, so it already
        // holds the data host and the picker listener when rows are first bound.
        refreshAccess();
        adapter = new ManageScheduleRecyclerListAdapter(getPatientContext(),this);
        adapter.setScheduleData(dataHost);
        adapter.setActionListener(pickerListener);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Afterwards reloadData and refreshIfReady do nothing until onViewCreated runs again for a
        // new view.
        isViewReady = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.wp_notificationgroups_loading);
        emptyView = (TextView)view.findViewById(R.id.wp_notificationgroups_emptyView);
        groupsContainer = view.findViewById(R.id.wp_notificationGroupsContainer);
        recyclerView = (RecyclerView)view.findViewById(R.id.wp_notificationgroups_list);
        if (ContextProvider.getInstance().getOrganizationContext() != null &&
                ContextProvider.getInstance().getOrganizationContext().getOrganization() != null &&
                ContextProvider.getInstance().getOrganizationContext().getOrganization().getTheme() != null) {
            IPEOrganization organization = ContextProvider.getInstance().getOrganizationContext().getOrganization();
            recyclerView.setBackgroundColor(organization.getTheme().getBrandedColor(getContext(),
                    IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Set before the load status check, so refreshes that arrive during the first layout already go
        // through.
        isViewReady = true;
        // For example, status 0 shows the spinner, 1 shows the groups or an empty message, and any
        // other value shows the load error text.
        int mode = dataHost.getLoadStatus();
        // Load status 0: the settings are still loading
        if (mode == 0) {
            showLoading();
        }
        else {
            updateVisibility();
        }
    }

    /**
     * The parent implements this. The adapter receives it through setActionListener, and each
     * NotificationGroupViewHolder calls it with itself as the callback.
     */
    interface ScheduleTimePickerListener {
        void showTimePicker(int hour, int minute, TimePickerFragment.TimePickerListener callback);
    }
}

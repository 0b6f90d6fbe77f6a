/*
 * Hosts the reminder schedule screen and acts as the hub between a data child fragment and a
 * display child fragment. In onCreate it groups the patient's cached to-do entries by bucket
 * number so each row can list its tasks, then finds or adds both children. The display side reads
 * groups, load status and time zone through the data host methods, which delegate to the data
 * fragment. Its change requests (group time, alert flag, time zone) set settingUpdated and go to
 * the data fragment. The data fragment's loaded, saved and error callbacks are forwarded to the
 * matching display refresh methods. On every stop the outcome is reported to the target fragment
 * as OK or CANCEL.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ListItemModel;
import com.brivitra.patientengagement.todo.models.Matchable;
import com.brivitra.patientengagement.todo.models.MedsBucketTask;
import com.brivitra.patientengagement.todo.models.MedsGroupTask;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.ToDoDataHolder;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.brivitra.patientengagement.todo.models.ToDoShared;
import com.brivitra.patientengagement.todo.shared.TimePickerFragment;
import com.brivitra.patientengagement.todo.tasks.ToDoHostResultListener;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ManageScheduleHostFragment extends Fragment
        implements ManageScheduleDataFragment.ScheduleDataHost,
        ManageScheduleDataFragment.ScheduleDataListener,
        ManageScheduleDisplayFragment.ScheduleTimePickerListener,
        TimePickerFragment.TimePickerListener {
    private ManageScheduleDataFragment dataFragment;
    private ManageScheduleDisplayFragment displayFragment;
    /**
     * Maps a bucket number, as a decimal string, to its entries in model order; it is filled in
     * onCreate. For example, entries in bucket 3 are stored under "3", which is the key the view
     * holder builds with Long.toString.
     */
    private Map tasksByBucket = new HashMap();
    /**
     * Set as soon as any change is requested, before its save succeeds, and never reset. It
     * survives recreation through instance state and decides OK versus CANCEL in onStop.
     */
    private boolean settingUpdated = false;
    /**
     * The row that opened the time picker; it is cleared on cancel but kept after a time is set.
     */
    private TimePickerFragment.TimePickerListener pickerCallback;
    /**
     * The attached activity as an IComponentHost, set in onAttach and used to push the time zone
     * selection screen.
     */
    private WeakReference hostRef;

    private void setUpChildFragments() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        // Looks children up by tag first, so after recreation the existing fragments are reused.
        // Only children that are not yet added go into the transaction.
        dataFragment = (ManageScheduleDataFragment) fm.findFragmentByTag("ToDo.reminders.ManageScheduleDataFragment");
        if (dataFragment == null) {
            dataFragment = ManageScheduleDataFragment.newInstance(getPatientContext());
        }
        if (!dataFragment.isAdded()) {
            t.add(R.id.wp_schedule_fragment_container, dataFragment, "ToDo.reminders.ManageScheduleDataFragment");
        }
        displayFragment = (ManageScheduleDisplayFragment) fm.findFragmentByTag("ToDo.reminders.ManageScheduleDisplayFragment");
        if (displayFragment == null) {
            displayFragment = ManageScheduleDisplayFragment.newInstance(getPatientContext());
        }
        if (!displayFragment.isAdded()) {
            t.add(R.id.wp_schedule_fragment_container, displayFragment, "ToDo.reminders.ManageScheduleDisplayFragment");
        }
        if (!t.isEmpty()) {
            t.commit();
            // Runs the commit at once, so both children are attached to this parent, and their
            // onAttach casts have run, before onCreate continues.
            fm.executePendingTransactions();
        }
    }

    private void groupTasksByBucket(List entries) {
        Iterator entryIter = entries.iterator();
        while (entryIter.hasNext()) {
            ListItemModel.ListItemModelEntry entry = (ListItemModel.ListItemModelEntry)entryIter.next();
            Matchable item = entry.getItem();
            String bucketId = null;
            // For example, a TaskInstance in bucket 2 and a MedsBucketTask in notification group 2
            // both land in the "2" list. Items of other types, or with no bucket or group, get no
            // id and are skipped.
            if (item instanceof TaskInstance) {
                TaskInstance instance = (TaskInstance)item;
                if (instance.getBucket() != null) {
                    bucketId = String.valueOf(instance.getBucket().getNumber());
                }
            }
            else if (item instanceof MedsBucketTask) {
                MedsBucketTask task = (MedsBucketTask)item;
                if (task.getNotificationGroup() != null) {
                    bucketId = String.valueOf(task.getNotificationGroup().getNumber());
                }
            }
            else if (item instanceof MedsGroupTask) {
                MedsGroupTask task = (MedsGroupTask)item;
                if (task.getNotificationGroup() != null) {
                    bucketId = String.valueOf(task.getNotificationGroup().getNumber());
                }
            }
            if (!StringUtils.isBlank(bucketId)) {
                List current = (List)tasksByBucket.get(bucketId);
                if (current == null) {
                    current = new LinkedList();
                    tasksByBucket.put(bucketId,current);
                }
                current.add(entry);
            }
        }
        setAccessibilityVisible(true);
    }

    private void setAccessibilityVisible(boolean visible) {
        // Hiding the display view from accessibility, including its descendants, keeps screen
        // readers off it while the time zone screen is pushed over it. Showing it again also
        // requests focus.
        if (visible) {
            if (displayFragment != null && displayFragment.getView() != null) {
                displayFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                displayFragment.getView().requestFocus();
            }
        }
        else {
            if (displayFragment != null && displayFragment.getView() != null) {
                displayFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }

    public static Fragment getInstance(PatientContext patientContext) {
        ManageScheduleHostFragment fragment = new ManageScheduleHostFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext",patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    private PatientContext getPatientContext() {
        if (getArguments() == null||!getArguments().containsKey("ToDo_PatientContext")) {
            return null;
        }
        return (PatientContext)getArguments().getParcelable("ToDo_PatientContext");
    }

    @Override
    public void openTimeZonePicker(String timeZoneTitle) {
        // Does nothing once the activity is gone. The pushed screen receives this fragment as its
        // callback and as its target, and the display stays hidden from accessibility until
        // saveTimeZone or setScheduleTitle restores it.
        if (hostRef != null && hostRef.get() != null) {
            TimeZoneInfo info = new TimeZoneInfo(timeZoneTitle);
            Fragment fragment = TimeZoneSelectionFragment.newInstance(getPatientContext(),this,info);
            setAccessibilityVisible(false);
            fragment.setTargetFragment(this,0);
            ((IComponentHost) hostRef.get()).pushFragment(fragment,NavigationType.DRILLDOWN);
        }
    }

    public void setScheduleTitle() {
        getActivity().setTitle(R.string.wp_todo_personalize_reminder_schedule_act_title);
        setAccessibilityVisible(true);
    }

    @Override
    public void onGroupsLoaded() {
        displayFragment.reloadData();
    }

    public void showTimeZoneLoading() {
        // Only sets the adapter's flag; no row is notified here.
        displayFragment.setShowTimeZoneLoading(true);
    }

    public void saveTimeZone(TimeZoneInfo timeZoneInfo) {
        settingUpdated = true;
        dataFragment.updateTimeZone(timeZoneInfo.getTitle());
        // Caches the chosen time zone under the patient's identifier in the same holder the tasks
        // were read from. Unlike onCreate, this does not check that the patient is present.
        ToDoDataHolder.put("ToDo.ToDoDataHolder#KEY_TO_DO_TIMEZONE",timeZoneInfo,getPatientContext().getPatient().getIdentifier());
        setAccessibilityVisible(true);
    }

    @Override
    public void onSaveStarted() {
        displayFragment.onTimeZoneChanging();
    }

    @Override
    public void onAlertWhenTimeZoneDiffersError() {
        displayFragment.refreshSelectedItem();
    }

    @Override
    public void showTimePicker(int hour, int minute, TimePickerFragment.TimePickerListener callback) {
        // Keeps the row's callback and registers this fragment as the picker's listener, so the
        // result comes back through onTimeSet or onTimePickerCancelled. The dialog uses this
        // fragment's own manager, not the child manager.
        pickerCallback = callback;
        TimePickerFragment newFragment = TimePickerFragment.newInstance(hour, minute, TimePickerFragment.AllowedTimeType.All,
                null).setOkButtonText(getString(R.string.wp_generic_ok))
                .setCancelButtonText(getString(R.string.wp_todo_personalize_timepicker_cancel))
                .setListener(this);
        newFragment.show(getFragmentManager(),
                ".companion.ManageScheduleHostFragment#timePicker");
    }

    @Override
    public void setGroupTime(String groupId, int groupTime) {
        // Marked updated before the save result is known; a later onGroupTimeError leaves the flag
        // set.
        settingUpdated = true;
        dataFragment.updateGroupTime(groupId,groupTime);
    }

    @Override
    public int getLoadStatus() {
        // The display side treats 0 as still loading and 1 as loaded.
        return dataFragment.getLoadStatus();
    }

    @Override
    public boolean isSaveInProgress() {
        return dataFragment.isSaveInProgress();
    }

    @Override
    public void setAlertWhenTimeZoneDiffers(boolean pSettingEnabled) {
        settingUpdated = true;
        dataFragment.updateAlertWhenTimeZoneDiffers(pSettingEnabled);
    }

    @Override
    public void onGroupTimeSaved(String groupId) {
        displayFragment.refreshGroup(groupId);
    }

    @Override
    public void onAlertWhenTimeZoneDiffersSaved(boolean pIsChecked) {
        displayFragment.onAlertTimeZoneDiffersChanged(pIsChecked);
    }

    @Override
    public void onTimePickerCancelled(boolean isCanceled) {
        if (pickerCallback != null) {
            pickerCallback.onTimePickerCancelled(isCanceled);
            // Cleared after forwarding, so a later picker event cannot reach a row that is no
            // longer waiting.
            pickerCallback = null;
        }
    }

    @Override
    public void onGroupTimeError(String groupId) {
        displayFragment.refreshGroupItem(groupId);
    }

    @Override
    public void onGroupsError() {
        displayFragment.refreshIfReady();
    }

    @Override
    public TimeZoneSetting getTimeZoneSetting() {
        return dataFragment.getTimeZoneSettingValue();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.wp_todo_personalize_reminder_schedule_act_title);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof IComponentHost)) {
            throw new RuntimeException(context.toString()
                    + " must implement IComponentHost");
        }
        hostRef = new WeakReference((IComponentHost)context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the flag so a recreated fragment still reports OK for changes made before
        // recreation.
        if (savedInstanceState != null &&
                savedInstanceState.containsKey("ManageScheduleHostFragment_Key_Setting_Updated")) {
            settingUpdated = savedInstanceState.getBoolean("ManageScheduleHostFragment_Key_Setting_Updated");
        }
        ListItemModel model = null;
        // Tasks are cached per patient identifier. Without a patient nothing is grouped, so
        // getVisibleTasks returns an empty list for every bucket.
        if (getPatientContext() != null&&getPatientContext().getPatient() != null) {
            model = (ListItemModel) ToDoDataHolder.get("ToDo.ToDoDataHolder#KEY_TO_DO_TASKS",getPatientContext().getPatient().getIdentifier());
        }
        if (model != null) {
            groupTasksByBucket(model.getEntries());
        }
        // Grouping runs before the children are added, so the bucket map is filled before the
        // display can bind rows that read it.
        setUpChildFragments();
        // Together with onPrepareOptionsMenu clearing the menu, this removes any inherited menu
        // items from this screen.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_todo_manage_reminder_schedule_fragment,container,
                false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.wp_todo_personalize_reminder_schedule_act_title);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("ManageScheduleHostFragment_Key_Setting_Updated",settingUpdated);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, not only when leaving the screen. For example, stopping with no
        // change requested reports CANCEL.
        Fragment target = getTargetFragment();
        if (target != null && target instanceof ToDoHostResultListener) {
            if (settingUpdated) {
                ((ToDoHostResultListener)target).onHostResult(ToDoShared.ToDoHostType.MANAGE_REMINDER_SCHEDULE_HOST, ToDoShared.ToDoHostResultType.OK,null);
            }
            else {
                ((ToDoHostResultListener)target).onHostResult(ToDoShared.ToDoHostType.MANAGE_REMINDER_SCHEDULE_HOST, ToDoShared.ToDoHostResultType.CANCEL,null);
            }
        }
    }

    @Override
    public void onTimeZoneSaved(String timeZone) {
        // Rows listed by the adapter's schedule indices are refreshed fully, then the selected row
        // gets a partial time zone update.
        displayFragment.refreshChangedItems();
        displayFragment.onNotificationTimeZoneChanged(timeZone);
    }

    @Override
    public void onTimeZoneError() {
        displayFragment.refreshSelectedItem();
    }

    @Override
    public boolean onTimeSet(TimePickerFragment timePicker, int hour, int minute) {
        // Returns true even with no stored callback, and ignores whatever the row's own onTimeSet
        // returns.
        if (pickerCallback != null) {
            pickerCallback.onTimeSet(timePicker, hour, minute);
        }
        return true;
    }

    @Override
    public List getNotificationGroups() {
        return dataFragment.getNotificationGroups();
    }

    @Override
    public List getVisibleTasks(String bucket) {
        // Builds a new list of non-hidden entries on each call. An unknown bucket gets the shared
        // immutable empty list instead.
        List all = (List)tasksByBucket.get(bucket);
        if (all == null) {
            return Collections.EMPTY_LIST;
        }
        List result = new LinkedList();
        Iterator allIter = all.iterator();
        while (allIter.hasNext()) {
            ListItemModel.ListItemModelEntry entry = (ListItemModel.ListItemModelEntry)allIter.next();
            if (!entry.isHidden()) {
                result.add(entry);
            }
        }
        return result;
    }
}

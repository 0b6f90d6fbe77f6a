/*
 * Hosts the to-do screen and routes work between its child fragments. It creates or reuses a
 * headless data fragment, a task list, a changes list and, when the progress feature is on, a
 * progress data fragment and a progress display. A bottom navigation bar shows one of these at a
 * time. Summaries from the data fragment arrive in onSummaryReady and are stored as pending data.
 * They are applied to the task list at once, or at the next onResume if state was already saved.
 * The bottom sheet behind the more tab pushes drill-down screens through the attached
 * IComponentHost, and their results come back through onHostResult and onActivityResult, which
 * trigger data refreshes.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IQuestionnairesBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.bottomsheet.ToDoBottomSheetItem;
import com.brivitra.patientengagement.todo.bottomsheet.ToDoBottomSheetPresenter;
import com.brivitra.patientengagement.todo.bottomsheet.ToDoBottomSheetPresenter.ToDoBottomSheetListener;
import com.brivitra.patientengagement.todo.changes.ToDoChangesFragment;
import com.brivitra.patientengagement.todo.changes.ToDoChangesFragment.ChangesHost;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceFactory;
import com.brivitra.patientengagement.todo.models.FrequencyInfo;
import com.brivitra.patientengagement.todo.models.ListItemModel;
import com.brivitra.patientengagement.todo.models.MedsBucketTask;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.QuestionnaireSeries;
import com.brivitra.patientengagement.todo.models.QuestionnaireTaskFilter;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.models.ToDoDataHolder;
import com.brivitra.patientengagement.todo.models.ToDoShared;
import com.brivitra.patientengagement.todo.models.service.GetProgressServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.progress.ToDoProgressDataFragment;
import com.brivitra.patientengagement.todo.progress.ToDoProgressDataFragment.ProgressDataListener;
import com.brivitra.patientengagement.todo.progress.ToDoProgressDataFragment.ToDoProgressCallback;
import com.brivitra.patientengagement.todo.progress.ToDoProgressDisplayFragment;
import com.brivitra.patientengagement.todo.progress.ToDoProgressDisplayFragment.ProgressDataProvider;
import com.brivitra.patientengagement.todo.progress.ToDoProgressDisplayFragment.ProgressRange;
import com.brivitra.patientengagement.todo.questionnaires.QuestionnaireListFragment;
import com.brivitra.patientengagement.todo.questionnaires.QuestionnaireListFragment.QuestionnaireHost;
import com.brivitra.patientengagement.todo.ptcreatedtasks.CreateTaskFragment;
import com.brivitra.patientengagement.todo.ptcreatedtasks.PatientCreatedTasksFragment;
import com.brivitra.patientengagement.todo.reminders.ManageScheduleHostFragment;
import com.brivitra.patientengagement.todo.reminders.ManageReminderHostFragment;
import com.brivitra.patientengagement.todo.shared.BottomNavigationView;
import com.brivitra.patientengagement.todo.shared.BottomNavigationView.NavItem;
import com.brivitra.patientengagement.todo.shared.SelectionListener;
import com.brivitra.patientengagement.todo.tasks.ToDoFragment.ChangesListener;
import com.brivitra.patientengagement.todo.tasks.ToDoFragment.TaskListListener;
import com.brivitra.patientengagement.todo.tasks.ToDoFragment.ToDoFragmentListener;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;

/**
 * Implements the callback interfaces of its children, the bottom navigation and the bottom sheet,
 * so every child reports to this one fragment, which forwards calls to the child that owns the
 * data.
 */
public class ToDoHostFragment extends Fragment implements ToDoFragmentListener, SelectionListener,
        ChangesListener, ChangesHost, ProgressDataListener, ToDoProgressCallback,
        ProgressDataProvider, ToDoHostResultListener, ToDoBottomSheetListener, TaskListListener,
        QuestionnaireHost {

    /**
     * Starts as UNKNOWN; onCreateView reads the tab from the arguments only while it is still
     * UNKNOWN, so a tab chosen earlier in this instance survives a rebuild of the view.
     */
    private TodoTabs currentTab = TodoTabs.UNKNOWN;
    /**
     * Headless child that owns the summary, time zone setting, changes and questionnaire task
     * list; setupChildFragments sets it in onCreate, and many callbacks below use it without a
     * null check, so nothing may call them before onCreate.
     */
    private ToDoFragment dataFragment;
    /**
     * Registered in onCreateView for one broadcast action; each broadcast recomputes the two badge
     * counts from the child fragments.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBadges();
        }
    };
    /**
     * Weak reference to the last dialog from showAlert, so onFetchFailed can dismiss it before
     * finishing the activity without keeping the dialog alive.
     */
    private WeakReference alertDialogRef;
    private ToDoTaskFragment taskFragment;
    private ToDoProgressDataFragment progressDataFragment;
    private ToDoChangesFragment changeFragment;
    private ToDoProgressDisplayFragment progressDisplayFragment;
    private FrameLayout taskContainer;
    private FrameLayout changesContainer;
    private FrameLayout progressContainer;
    private BottomNavigationView bottomNavigation;
    /**
     * Weak reference to the context checked in onAttach; each method that pushes a drill-down
     * screen returns early when it is null or cleared.
     */
    private WeakReference componentHostRef;
    private boolean timeZoneCustomizationEnabled = false;
    /**
     * Set once a matching device time zone was found and compared, so the prompt or toast appears
     * at most once; saved in onSaveInstanceState and restored in onCreateView.
     */
    private boolean timeZoneChecked = false;
    /**
     * Guards showAlert, so only the first banner per instance is shown; persisted like
     * timeZoneChecked.
     */
    private boolean admissionBannerShown = false;
    private boolean progressEnabled = false;
    /**
     * Makes the deep link in the arguments act only on the first successful data application;
     * persisted so recreation does not repeat it.
     */
    private boolean deepLinkHandled = false;
    /**
     * True when setPendingData ran after state was saved; onResume then calls applyPendingData,
     * which resets it.
     */
    private boolean pendingUpdate = false;
    /**
     * Summary waiting to be handed to the task list; applyPendingData clears it, and null there
     * hides the bottom navigation.
     */
    private ListItemModel pendingData = null;
    private TimeZoneSetting pendingTimeZone = null;
    /**
     * Built in onCreate by setupBottomSheet; onItemSelected, onStart, onStop and onCreateView use
     * it without a null check.
     */
    private ToDoBottomSheetPresenter bottomSheet;

    /**
     * Works in two stages: it removes two tagged fragments from the parent manager, then finds or
     * creates every child in the child manager and adds the ones not yet added in a single
     * transaction.
     */
    private void setupChildFragments() {
        FragmentManager parentFM = getFragmentManager();

        if (parentFM != null) {
            FragmentTransaction transaction = parentFM.beginTransaction();

            // Fragments under these two tags are removed from the parent manager whenever this
            // host is created.
            Fragment f = parentFM.findFragmentByTag("ToDo.tasks.ToDoFutureTaskFragment");
            if (f != null) {
                transaction.remove(f);
            }

            f = parentFM.findFragmentByTag("ToDo.tasks.ToDoOverdueTaskFragment");
            if (f != null) {
                transaction.remove(f);
            }

            // Commits and pops the parent back stack only when something was removed, so an empty
            // transaction never pops an unrelated entry.
            if (!transaction.isEmpty()) {
                transaction.commit();
                parentFM.popBackStack();
            }
        }

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Looking up by tag first reuses the instance the child manager restored after recreation,
        // so no second copy is added.
        dataFragment = (ToDoFragment) fm.findFragmentByTag("ToDo.tasks.ToDoDataFragment");
        if (dataFragment == null) {
            dataFragment = ToDoFragment.newInstance(getPatientContext());
        }
        if (!dataFragment.isAdded()) {
            // Added without a container id, so this child holds data and shows nothing.
            transaction.add(dataFragment, "ToDo.tasks.ToDoDataFragment");
        }

        taskFragment = (ToDoTaskFragment) fm.findFragmentByTag("ToDo.tasks.ToDoTaskFragment");
        if (taskFragment == null) {
            taskFragment = ToDoTaskFragment.newInstance(getPatientContext());
        }
        if (!taskFragment.isAdded()) {
            transaction.add(R.id.wp_todo_fragment,
                    taskFragment, "ToDo.tasks.ToDoTaskFragment");
        }

        changeFragment = (ToDoChangesFragment) fm.findFragmentByTag("ToDo.tasks.ToDoChangeFragment");
        if (changeFragment == null) {
            changeFragment = ToDoChangesFragment.newInstance(getPatientContext());
        }
        if (!changeFragment.isAdded()) {
            transaction.add(R.id.wp_todo_changes_fragment,
                    changeFragment, "ToDo.tasks.ToDoChangeFragment");
        }

        // Same feature check as in onCreate; when the context or organization is missing the flag
        // keeps its previous value.
        if (getPatientContext() != null && getPatientContext().getOrganization() != null) {
            progressEnabled = getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.TO_DO_PROGRESS);
        }

        // Progress children exist only when the feature is on; every direct use of
        // progressDisplayFragment or progressDataFragment therefore depends on this flag.
        if (progressEnabled) {
            progressDataFragment = (ToDoProgressDataFragment) fm.findFragmentByTag("ToDo.progress.ToDoProgressDataFragment");
            if (progressDataFragment == null) {
                progressDataFragment = ToDoProgressDataFragment.newInstance(getPatientContext());
            }
            if (!progressDataFragment.isAdded()) {
                transaction.add(progressDataFragment, "ToDo.progress.ToDoProgressDataFragment");
            }

            progressDisplayFragment = (ToDoProgressDisplayFragment) fm.findFragmentByTag("ToDo.tasks.ToDoProgressFragment");
            if (progressDisplayFragment == null) {
                progressDisplayFragment = ToDoProgressDisplayFragment.newInstance(getPatientContext());
            }
            if (!progressDisplayFragment.isAdded()) {
                transaction.add(R.id.wp_todo_progress_fragment,
                        progressDisplayFragment, "ToDo.tasks.ToDoProgressFragment");
            }
        }

        if (!transaction.isEmpty()) {
            // commitNow runs the transaction synchronously, so the children are added before
            // setupBottomSheet and onCreateView use them.
            transaction.commitNow();
        }
    }

    /**
     * Plays an animation on a view and sets the final visibility only in onAnimationEnd; fade-in
     * callers make the view VISIBLE first, because an INVISIBLE view would not draw the animation.
     */
    private void animateTabVisibility(int animationId, final View view, final int visibility) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), animationId);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //Do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(visibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //Do nothing
            }
        });

        // Clearing first cancels any animation still running on the same view, so fast tab
        // switches do not leave two animations on one container.
        view.clearAnimation();
        view.startAnimation(anim);
    }

    /**
     * The ED check comes before the admission check, so a patient who is both gets only the ED
     * banner; showAlert then limits it to one banner per instance.
     */
    private void showBannerIfNeeded(View v) {
        if (v == null) {
            return;
        } else if (getPatientContext() != null && getPatientContext().getPatient() != null && getPatientContext().getPatient().isInED()) {
            showAlert(getContext().getString(R.string.wp_todo_ed_banner));
        } else if (getPatientContext() != null && getPatientContext().getPatient() != null && getPatientContext().getPatient().isAdmitted()) {
            showAlert(getContext().getString(R.string.wp_todo_admission_banner));
        }
    }

    /**
     * Runs only when time zone customization is on and no check has completed. It finds the
     * offered zone matching the device. When none matches, it returns without setting
     * timeZoneChecked, so the next data application tries again. Example: device matches a zone at
     * -5 h and the notification zone is -6 h, with alerting on; offsets differ, so the user sees a
     * dialog if tasks and task times can be managed, otherwise a toast. Equal offsets still mark
     * the check done.
     */
    private void checkTimeZoneDifference( TimeZoneSetting settings) {
        if (timeZoneCustomizationEnabled && !timeZoneChecked) {
            TimeZoneInfo myTZ = findMatchingTimeZone(settings.getAvailableTimeZoneTitles());
            TimeZoneInfo notificationTZ = settings.getNotificationTimeZone();
            if (myTZ == null) {
                return;
            }

            if (settings.isAlertWhenTimeZoneDiffers() && myTZ.getOffsetMillis() != notificationTZ.getOffsetMillis()) {
                if (canManageTasks() && ToDoUtils.canPersonalizeAssignedTaskTime(getPatientContext())) {
                    // Proxy users get the wording that includes the patient's nickname and a
                    // dialog whose dismiss button is focused (last argument true).
                    if (!getPatientContext().isPatientProxy()) {
                        showTimeZoneDialog(String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff), myTZ.getLongName()), myTZ, notificationTZ, false);
                    } else {
                        showTimeZoneDialog(String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_subject), myTZ.getLongName(), getPatientContext().getPatient().getNickname()), myTZ, notificationTZ, true);
                    }
                } else {
                    if (!getPatientContext().isPatientProxy()) {
                        String msg = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_toast), myTZ.getLongName(), notificationTZ.getLongName());
                        ToastUtil.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    } else {
                        String msg = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_toast_subject), myTZ.getLongName(), getPatientContext().getPatient().getNickname(), notificationTZ.getLongName());
                        ToastUtil.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                }
            }

            // Reached whether or not anything was shown, so matching offsets also count as
            // checked.
            timeZoneChecked = true;
        }
    }

    /**
     * Hands the pending summary to the task list, then consumes the deep link and the
     * manage-reminders flag. It clears pendingUpdate first and the pending fields last, so each
     * pending value is applied once.
     */
    private void applyPendingData() {
        pendingUpdate = false;
        Bundle b = getArguments();
        if (pendingData != null) {
            View navigation = bottomNavigation;
            if (navigation != null) {
                navigation.setVisibility(View.VISIBLE);
            }

            if (pendingData.hasTimeZoneData()) {
                checkTimeZoneDifference( pendingTimeZone);
            }

            // If the task fragment is not added yet, the summary is dropped, because pendingData
            // is cleared at the end either way.
            if (taskFragment != null && taskFragment.isAdded()) {
                taskFragment.onTasksLoaded(pendingData);
                // Task selection needs both id and instant to be non-blank; plain newInstance
                // stores empty strings, so those instances go to the overdue branch with its false
                // value.
                if (b != null && getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID") && !StringUtils.isNullOrWhiteSpace(
                        b.getString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID")) && b.containsKey("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant") &&
                        !StringUtils.isNullOrWhiteSpace(getArguments().getString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant"))) {
                    // Only the first application performs the deep link; later summaries just
                    // refresh the list.
                    if (!deepLinkHandled) {
                        taskFragment.selectTaskByIds(b.getString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID"), b.getString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant"));
                        deepLinkHandled = true;
                    }
                } else if (b != null && b.containsKey("ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue")) {
                    if (!deepLinkHandled) {
                        taskFragment.showFutureTasksIf(b.getBoolean("ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue"));
                        deepLinkHandled = true;
                    }
                }
            }
        } else {
            View navigation = bottomNavigation;
            if (navigation != null) {
                navigation.setVisibility(View.GONE);
            }
        }
        // Runs even when there is no data; the flag is reset in the arguments before
        // onManageReminders, so the screen opens only once.
        if (b != null && b.getBoolean("ToDo.tasks.ToDoComponentHostFragment.showManageReminders", false)) {
            b.putBoolean("ToDo.tasks.ToDoComponentHostFragment.showManageReminders", false);
            onManageReminders();
        }
        pendingData = null;
        pendingTimeZone = null;
    }

    /**
     * Delegates with blank deep-link ids and overdue false, which select no task and pass false to
     * showFutureTasksIf on first load.
     */
    public static Fragment newInstance(PatientContext pctx,
                                       TodoTabs firstTab) {
        return newDeepLinkInstance(pctx, firstTab, "", "", false);
    }

    /**
     * Stores the context, first tab and deep-link values as arguments read later by onCreateView
     * and applyPendingData; overdueMode is unboxed by putBoolean, so it must not be null.
     */
    public static Fragment newDeepLinkInstance(PatientContext pctx,
                                               TodoTabs firstTab, String taskId, String taskInstant,
                                               Boolean overdueMode) {

        Fragment fragment = new ToDoHostFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", pctx);
        args.putInt("ToDo.tasks.ToDoComponentHostFragment.ToDoTabKey", TodoTabs.toValue(firstTab));
        args.putString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID", taskId);
        args.putString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant", taskInstant);
        args.putBoolean("ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue", overdueMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts no tab or deep-link keys, so onCreateView falls to the switch default and shows tasks,
     * and applyPendingData skips both deep-link branches.
     */
    public static ToDoHostFragment newInstanceForContext(PatientContext patientCtx) {
        ToDoHostFragment hostFragment = new ToDoHostFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientCtx);
        hostFragment.setArguments(args);
        return hostFragment;
    }

    public static Fragment newActivityInstance(final PatientContext pctx) {
        // Overdue true makes the first data application call showFutureTasksIf(true).
        return newDeepLinkInstance(pctx, TodoTabs.TODO_ACTIVITY, "", "", true);
    }

    /**
     * Three passes in decreasing strictness over the offered titles: full equality with the device
     * zone, then equal long name, then equal offset; within a pass the first zone in list order
     * wins. Example: if no zone equals the device zone but one shares its long name, the second
     * pass returns it. Returns null for a null list or when all passes fail.
     */
    private TimeZoneInfo findMatchingTimeZone( List<String> availableTimeZones) {
        if (availableTimeZones == null) {
            return null;
        }

        List<TimeZoneInfo> timeZones = new ArrayList<>();

        for (String t : availableTimeZones) {
            timeZones.add(new TimeZoneInfo(t));
        }
        TimeZoneInfo deviceTZ = ToDoUtils.getDefaultTimeZoneInfo();

        for (TimeZoneInfo myTimeZone : timeZones) {
            if (myTimeZone.equals(deviceTZ)) {
                return myTimeZone;
            }
        }

        for (TimeZoneInfo myTimeZone : timeZones) {
            if (myTimeZone.getLongName().equals(deviceTZ.getLongName())) {
                return myTimeZone;
            }
        }

        for (TimeZoneInfo myTimeZone : timeZones) {
            if (myTimeZone.getOffsetMillis() == deviceTZ.getOffsetMillis()) {
                return myTimeZone;
            }
        }
        return null;
    }

    /**
     * Used as the bottom sheet listener; it hands the navigation the stored tab, which
     * onItemSelected never changes for the more item.
     */
    private void selectCurrentTab() {
        bottomNavigation.onItemSelected(currentTab.getValue());
    }

    /**
     * Builds the sheet items in display order. Finished tasks is always first, task creation and
     * management require self-created task rights, and reminders require canManageReminders.
     * canManageReminders reads dataFragment, so setupChildFragments must run first. Questionnaire
     * items are added later by onTaskListUpdated.
     */
    private void setupBottomSheet() {
        if (getContext() == null) return;
        List<ToDoBottomSheetItem.Identifier> bottomItems = new ArrayList<>();
        bottomItems.add(ToDoBottomSheetItem.Identifier.SHOW_FINISHED_TASKS);
        if (ToDoUtils.canCreatePatientTasksAsSelf(getPatientContext())) {
            bottomItems.add(ToDoBottomSheetItem.Identifier.CREATE_TASK);
            bottomItems.add(ToDoBottomSheetItem.Identifier.MANAGE_CREATED_TASKS);
        }
        if (canManageReminders()) {
            bottomItems.add(ToDoBottomSheetItem.Identifier.MANAGE_REMINDERS);
        }

        bottomSheet = new ToDoBottomSheetPresenter(bottomItems, getContext(), getFragmentManager(), this);
        bottomSheet.setListener(this::selectCurrentTab);
    }

    private void showAlert(String text) {
        if (admissionBannerShown) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // A null listener on the OK button just dismisses the dialog.
        AlertDialog dlg = builder.setMessage(text).setCancelable(true).setPositiveButton(R.string.wp_generic_ok, null).show();

        alertDialogRef = new WeakReference(dlg);
        admissionBannerShown = true;
    }

    /**
     * With permission to personalize task times, the dialog has an update button that calls
     * updateTimeZone and a dismiss button naming the current zone, and cancelFocused picks which
     * one gets focus. Without that permission, only a dismiss button is shown.
     */
    private void showTimeZoneDialog(String dialogText, final TimeZoneInfo newTimeZone, final TimeZoneInfo notificationTZ, boolean cancelFocused) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.wp_todo_alert_timezone_diff_header);
        builder.setMessage(dialogText);

        String updateText = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_update), newTimeZone.getLongName());
        String dismissText = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_dismiss), notificationTZ.getLongName());

        if (ToDoUtils.canPersonalizeAssignedTaskTime(getPatientContext())) {
            builder.setNegativeButton(dismissText, null);
            builder.setPositiveButton(updateText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateTimeZone(newTimeZone);
                }
            });
            AlertDialog alert = builder.show();
            // Buttons exist only after show(), so they are styled and focused afterwards.
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            if (!cancelFocused) {
                alert.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
            } else {
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus();
            }
            // Touches outside do not dismiss the dialog, so the user must choose a button.
            alert.setCanceledOnTouchOutside(false);

        } else {
            builder.setNegativeButton(R.string.wp_todo_alert_timezone_diff_dismiss, null);
            AlertDialog alert = builder.show();
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus();
            alert.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Reads the context from the arguments on each call; null when there are no arguments or the
     * key is absent, which many callers check.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    /**
     * Each badge falls back to 0 when its child fragment is missing; the task tab uses
     * getMainCompletedCount and the changes tab the unread change count.
     */
    private void updateBadges() {
        int openTaskCount = 0;
        if (taskFragment != null) {
            openTaskCount = taskFragment.getMainCompletedCount();
        }

        int openChangeCount = 0;
        if (changeFragment != null) {
            openChangeCount = changeFragment.countUnreadChanges();
        }

        if (bottomNavigation != null) {
            bottomNavigation.setBadgeCount(TodoTabs.TODO_ACTIVITY.getValue(), openTaskCount);
            bottomNavigation.setBadgeCount(TodoTabs.TODO_CHANGES_ACTIVITY.getValue(), openChangeCount);
        }
    }

    /**
     * After onSaveInstanceState, applying data could push a fragment through onManageReminders or
     * change views too late. So the data is only stored and onResume applies it; otherwise it is
     * applied now.
     */
    private void setPendingData(final ListItemModel data, final TimeZoneSetting timeZoneSetting) {
        pendingData = data;
        pendingTimeZone = timeZoneSetting;
        if (this.isStateSaved()) {
            pendingUpdate = true;
        } else {
            pendingUpdate = false;
            applyPendingData();
        }
    }

    @Override
    public void onSummaryReady(ListItemModel summary, TimeZoneSetting settings) {
        setPendingData(summary, settings);
    }

    /**
     * When the user cannot access assigned tasks, the screen is closed; an open banner dialog is
     * dismissed first so it is not left on a finishing activity.
     */
    @Override
    public void onFetchFailed() {
        taskFragment.showErrorView();
        if (!ToDoUtils.canAccessAssignedTasks(getPatientContext())) {
            if (alertDialogRef != null && alertDialogRef.get() != null && ((AlertDialog) alertDialogRef.get()).isShowing()) {
                ((AlertDialog) alertDialogRef.get()).dismiss();
            }
            getActivity().finish();
        }
    }

    @Override
    public void onDataChanged() {
        updateBadges();
    }

    /**
     * The data fragment stores the show-finished state, and isShowFinishedTasks reads it
     * back. A repeat of the current value is ignored.
     */
    @Override
    public void onShowFinishedToggled(boolean isChecked) {
        if (dataFragment == null || dataFragment.isShowFinishedTasks() == isChecked) {
            return;
        }
        // The task list is updated before the data fragment stores the value that
        // isShowFinishedTasks returns.
        taskFragment.setCompletedVisible(isChecked);
        dataFragment.setShowFinishedTasks(isChecked);
    }

    @Override
    public void onTaskSelected(Task task) {
        // The questionnaire id comes from the task's series via getRandomQuestionnaireId with the
        // task id and an empty second argument; the instance id is passed as empty.
        String dbId = task.getTaskID();
        String seriesId = task.getTaskInfo().getQuestionnaireSeries().getRandomQuestionnaireId(dbId, "");

        launchQuestionnaire(dbId, "", seriesId);
    }

    public void markTasksViewed(List instances) {
        dataFragment.markViewed(instances);
    }

    @Override
    public void setProgressLoading(boolean requestInProgress, ProgressRange key) {
        progressDisplayFragment.setProgressLoading(requestInProgress, key);
    }

    /**
     * Sends the viewed flag to the web service; only a successful response broadcasts a to-do
     * change, and errors are ignored. With no patient, nothing is sent.
     */
    public void markChangeSeen(final ToDoChange change) {
        if (getPatientContext() == null || getPatientContext().getPatient() == null) return;
        ToDoWebServiceFactory.getInstance().putViewedToDoChange(getPatientContext(), change.getChangeId(), change.getChangeDAT(), false)
                .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(SingleWebServiceResponse response) {
                        if (response.isSuccess()) {
                            ToDoUtils.notifyToDoChanged(getContext());
                        }
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException e) {

                    }
                })
                .run();
    }

    /**
     * Progress provider calls delegate to progressDataFragment, which exists only when the
     * progress feature is on.
     */
    @Override
    public String getErrorMessage(ProgressRange key) {
        return progressDataFragment.getErrorMessage(key);
    }

    @Override
    public GetProgressServiceResponse getProgressResponse(ProgressRange key) {
        return progressDataFragment.getProgressResponse(key);
    }

    //region Listeners - From Tab Selection
    @Override
    public void onItemSelected(int tabId) {
        TodoTabs tab = TodoTabs.fromInt(tabId);
        if (tab == TodoTabs.TODO_MORE_MENU) {
            bottomSheet.showSheet();
            bottomSheet.focusFirstItem();
        } else {
            if (bottomSheet.isShowing()) {
                bottomSheet.hideSheet();
            }
            if (currentTab != tab) {
                if (currentTab == TodoTabs.TODO_ACTIVITY) {
                    animateTabVisibility(R.anim.wp_2do_fade_out, taskContainer, View.INVISIBLE);
                } else if (currentTab == TodoTabs.TODO_CHANGES_ACTIVITY) {
                    animateTabVisibility(R.anim.wp_2do_fade_out, changesContainer, View.INVISIBLE);
                } else if (currentTab == TodoTabs.TODO_PROGRESS_ACTIVITY) {
                    animateTabVisibility(R.anim.wp_2do_fade_out, progressContainer,
                            View.INVISIBLE);
                    // Progress error toasts are on only while the progress tab is shown.
                    progressDisplayFragment.setShowErrorToasts(false);
                }

                if (tab == TodoTabs.TODO_ACTIVITY) {
                    taskContainer.setVisibility(View.VISIBLE);
                    animateTabVisibility(R.anim.wp_2do_fade_in, taskContainer, View.VISIBLE);
                } else if (tab == TodoTabs.TODO_CHANGES_ACTIVITY) {
                    changesContainer.setVisibility(View.VISIBLE);
                    animateTabVisibility(R.anim.wp_2do_fade_in, changesContainer, View.VISIBLE);
                } else if (tab == TodoTabs.TODO_PROGRESS_ACTIVITY) {
                    progressContainer.setVisibility(View.VISIBLE);
                    progressDisplayFragment.setShowErrorToasts(true);
                    // Calls the display fragment's onResume directly so it refreshes each time its
                    // tab is shown.
                    progressDisplayFragment.onResume();
                    animateTabVisibility(R.anim.wp_2do_fade_in, progressContainer, View.VISIBLE);
                }
                currentTab = tab;
            }
        }
    }
    //endregion

    //region Listeners - From Bottom Sheet
    @Override
    public void onManageCreatedTasks() {
        PatientContext patientContext = getPatientContext();
        if (componentHostRef == null || componentHostRef.get() == null || patientContext == null) {
            return;
        }
        setAccessibilityEnabled(false);
        Fragment managedTasksFragment = PatientCreatedTasksFragment.newInstance(patientContext);
        managedTasksFragment.setTargetFragment(ToDoHostFragment.this, 0);
        ((IComponentHost) componentHostRef.get()).pushFragment(managedTasksFragment,
                NavigationType.DRILLDOWN);
    }

    @Override
    public void onManageReminders() {
        PatientContext patientContext = getPatientContext();
        if (componentHostRef == null || componentHostRef.get() == null || patientContext == null) {
            return;
        }
        IPEOrganization organization = patientContext.getOrganization();
        IPEPerson patient = patientContext.getPatient();
        if (organization == null || patient == null) {
            return;
        }
        String currentId = patient.getIdentifier();
        // The summary and notification time zone are stored under the patient identifier so the
        // pushed reminder screen can read them.
        ToDoDataHolder.put("ToDo.ToDoDataHolder#KEY_TO_DO_TASKS", dataFragment.getSummary(), currentId);
        ToDoDataHolder.put("ToDo.ToDoDataHolder#KEY_TO_DO_TIMEZONE", dataFragment.getTimeZoneSetting().getNotificationTimeZone(), currentId);
        setAccessibilityEnabled(false);
        Fragment fragment = null;
        // The notification-settings feature picks between the reminder host and the schedule host.
        if (organization.isFeatureAvailable(SupportedFeature.MYC3_NOTIFICATION_SETTINGS)) {
            fragment = ManageReminderHostFragment.getInstance(patientContext);
        } else {
            fragment = ManageScheduleHostFragment.getInstance(patientContext);
        }

        fragment.setTargetFragment(ToDoHostFragment.this, 0);
        ((IComponentHost) componentHostRef.get()).pushFragment(fragment,
                NavigationType.DRILLDOWN);
    }

    @Override
    public void onCreateTask() {
        PatientContext patientContext = getPatientContext();
        if (componentHostRef == null || componentHostRef.get() == null || patientContext == null) {
            return;
        }
        // A new self-created task starts with a default frequency and one occurrence.
        PatientCreatedTask newTask = new PatientCreatedTask(new FrequencyInfo());
        newTask.setOccurrences(1);
        Fragment fragment = CreateTaskFragment.newInstance(patientContext, newTask);
        fragment.setTargetFragment(ToDoHostFragment.this, 0);
        ((IComponentHost) componentHostRef.get()).pushFragment(fragment,
                NavigationType.DRILLDOWN);
    }
    //endregion

    @Override
    public void onQuestionnaireSelected(QuestionnaireSeries.PersistentQuestionnaireSeriesType type) {
        // One task of the series type is launched directly, several open a list of the series, and
        // zero does nothing.
        int numTasks = dataFragment.getTaskList().countTasksOfSeriesType(type);
        if (numTasks == 1) {
            onTaskSelected((Task) dataFragment.getTaskList().getTasksOfSeriesType(type).get(0));
        } else if (numTasks > 1) {
            openQuestionnaireSeries(type);
        }
    }

    public void launchQuestionnaire(String taskId, String instanceId, String seriesId) {
        // The bridging API may be absent, and it may return no intent; in either case nothing is
        // launched.
        IQuestionnairesBridgingComponentAPI questionnaireAPI = (IQuestionnairesBridgingComponentAPI) ComponentAPIProvider
                .getDefaultInstance().getApi(ComponentAPIKey.QuestionnairesBridging,
                        IQuestionnairesBridgingComponentAPI.class);
        if (questionnaireAPI != null) {
            Intent questionnaireIntent = questionnaireAPI.getQuestionnaireIntent(getPatientContext(), getContext(), seriesId, taskId, instanceId);
            if(questionnaireIntent != null) {
                // Request code 1003 is handled in onActivityResult with a delayed refresh.
                startActivityForResult(questionnaireIntent, 1003);
            }
        }
    }

    /**
     * Pushes the list of questionnaires of one series type; with this fragment as target, results
     * come back to it.
     */
    public void openQuestionnaireSeries(QuestionnaireSeries.PersistentQuestionnaireSeriesType seriesType) {
        if (componentHostRef == null || componentHostRef.get() == null) {
            return;
        }

        Fragment frag = QuestionnaireListFragment.newInstance(getPatientContext(),
                seriesType);
        frag.setTargetFragment(ToDoHostFragment.this, 0);
        ((IComponentHost) componentHostRef.get()).pushFragment(frag,
                NavigationType.DRILLDOWN);
    }

    /**
     * Makes the manage reminders screen open the next time pending data is applied.
     */
    public void showManageRemindersOnLoad() {
        // Without arguments the request is ignored; applyPendingData later reads and resets the
        // flag.
        Bundle args = getArguments();
        if (args != null) {
            args.putBoolean("ToDo.tasks.ToDoComponentHostFragment.showManageReminders", true);
            setArguments(args);
        }
    }

    /**
     * Restores the title and accessibility for every result, then acts by host type. An OK meds
     * bucket result patches the cached summary and redisplays it without a request. An OK result
     * from the task-creation or reminder hosts reloads all data and progress. Other types and
     * results change nothing more.
     */
    @Override
    public void onHostResult(ToDoShared.ToDoHostType type,
                             ToDoShared.ToDoHostResultType result, Intent data) {
        getActivity().setTitle(ToDoUtils.getToDoTitle(getContext()));
        setAccessibilityEnabled(true);

        if (taskFragment == null) {
            return;
        }

        switch (type) {
            case MEDS_BUCKET_TASK_HOST:
                if (result == ToDoShared.ToDoHostResultType.OK) {
                    MedsBucketTask task = MedsBucketTaskHostFragment.getTaskFromIntent(data);
                    if (task != null && dataFragment != null &&
                            dataFragment.getSummary() != null) {
                        dataFragment.getSummary().updateMedsBucketTask(task);
                        taskFragment.onTasksLoaded(dataFragment.getSummary());
                    }
                }
                break;
            case PATIENT_CREATED_TASK:
            case MANAGE_REMINDER_HOST:
            case MANAGE_REMINDER_SCHEDULE_HOST:
                if (result == ToDoShared.ToDoHostResultType.OK) {
                    refreshAllData();
                    if (progressDataFragment != null) {
                        progressDataFragment.reloadProgress(false);
                    }
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement IComponentHost, because drill-down screens are pushed through
        // it; any other context stops the attach with an exception.
        if (context instanceof IComponentHost) {
            componentHostRef = new WeakReference(context);
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IComponentHost");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature flags are read before setupChildFragments, which uses progressEnabled, and
        // before any data reaches checkTimeZoneDifference.
        if (getPatientContext() != null && getPatientContext().getOrganization() != null) {
            progressEnabled = getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.TO_DO_PROGRESS);
            timeZoneCustomizationEnabled = getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.MYC3_TIMEZONE_CUSTOMIZATION);
        }
        // Child fragments come first because setupBottomSheet checks reminder rights through
        // dataFragment.
        setupChildFragments();
        setupBottomSheet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        if (context == null) {
            return null;
        }

        // Create the view
        View mainView = inflater.inflate(R.layout.wp_todo_fragment, container, false);

        if (currentTab == TodoTabs.UNKNOWN) {
            Bundle b = getArguments();
            if (b != null && b.containsKey("ToDo.tasks.ToDoComponentHostFragment.ToDoTabKey")) {
                currentTab = TodoTabs.fromInt(b.getInt("ToDo.tasks.ToDoComponentHostFragment.ToDoTabKey", TodoTabs.toValue(TodoTabs.TODO_ACTIVITY)));
            }
        }

        // The three one-time flags are restored here, so a recreated screen shows no second
        // prompt, banner or deep link.
        if (savedInstanceState != null && savedInstanceState.containsKey("ToDo.tasks.ToDoComponentHostFragment.HasCheckedTimeZoneFlag")) {
            timeZoneChecked = savedInstanceState.getBoolean("ToDo.tasks.ToDoComponentHostFragment.HasCheckedTimeZoneFlag", false);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("ToDo.tasks.ToDoComponentHostFragment.HasDisplayedAdmisisonBAnner")) {
            admissionBannerShown = savedInstanceState.getBoolean("ToDo.tasks.ToDoComponentHostFragment.HasDisplayedAdmisisonBAnner", false);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("ToDo.tasks.ToDoComponentHostFragment.HasDeepLinkTriggered")) {
            deepLinkHandled = savedInstanceState.getBoolean("ToDo.tasks.ToDoComponentHostFragment.HasDeepLinkTriggered", false);
        }

        // Add the bottom navigation tabs
        bottomNavigation = mainView.findViewById(R.id.wp_bottom_navigation);

        // Without a theme, the default colors of the layout stay.
        IPETheme currentTheme = ContextProvider.getCurrentTheme();
        if (currentTheme != null) {
            int buttonColor = currentTheme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
            bottomNavigation.setTintColor(buttonColor);
            View wp_main = mainView.findViewById(R.id.wp_main);
            wp_main.setBackgroundColor(currentTheme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        taskContainer = mainView.findViewById(R.id.wp_todo_fragment);
        changesContainer = mainView.findViewById(R.id.wp_todo_changes_fragment);

        // progressContainer stays unset when progress is off; every access below is behind the
        // same flag.
        if (progressEnabled) {
            progressContainer = mainView.findViewById(R.id.wp_todo_progress_fragment);
        }

        // Makes only the container of the current tab visible. When progress is off, the progress
        // case falls through to default, so a progress tab request shows tasks and currentTab
        // becomes the task tab; UNKNOWN and the more item also end there.
        switch (currentTab) {
            case TODO_ACTIVITY:
                taskContainer.setVisibility(View.VISIBLE);
                if (progressEnabled) {
                    progressContainer.setVisibility(View.INVISIBLE);
                }
                changesContainer.setVisibility(View.INVISIBLE);
                break;
            case TODO_CHANGES_ACTIVITY:
                if (progressEnabled) {
                    progressContainer.setVisibility(View.INVISIBLE);
                }
                taskContainer.setVisibility(View.INVISIBLE);
                changesContainer.setVisibility(View.VISIBLE);
                break;
            case TODO_PROGRESS_ACTIVITY:
                if (progressEnabled) {
                    changesContainer.setVisibility(View.INVISIBLE);
                    taskContainer.setVisibility(View.INVISIBLE);
                    progressContainer.setVisibility(View.VISIBLE);
                    break;
                }

            default:
                taskContainer.setVisibility(View.VISIBLE);
                if (progressEnabled) {
                    progressContainer.setVisibility(View.INVISIBLE);
                }
                changesContainer.setVisibility(View.INVISIBLE);
                currentTab = TodoTabs.TODO_ACTIVITY;
        }

        // Tab order is tasks, progress when enabled, changes, then more; ids are the enum values,
        // which onItemSelected maps back through fromInt.
        ArrayList<NavItem> itemList = new ArrayList<>();
        itemList.add(new BottomNavigationView.NavItem(
                TodoTabs.TODO_ACTIVITY.getValue(), AppCompatResources.getDrawable(context, R.drawable.wp_icon_general_task),
                getString(R.string.wp_todo_tasks_title), 0));

        if (progressEnabled) {
            itemList.add(new BottomNavigationView.NavItem(
                    TodoTabs.TODO_PROGRESS_ACTIVITY.getValue(), AppCompatResources.getDrawable(context, R.drawable.wp_icon_progress_tab_bar),
                    getString(R.string.wp_todo_progress_title), 0));
        }

        itemList.add(new BottomNavigationView.NavItem(
                TodoTabs.TODO_CHANGES_ACTIVITY.getValue(), AppCompatResources.getDrawable(context, R.drawable.wp_icon_changes_tab_bar),
                getString(R.string.wp_todo_changes_title), 0));
        itemList.add(new BottomNavigationView.NavItem(
                TodoTabs.TODO_MORE_MENU.getValue(), AppCompatResources.getDrawable(context, R.drawable.wp_icon_more_horizontal),
                getString(R.string.wp_todo_more_tab_title), 0));

        bottomNavigation.setItems(itemList, currentTab.getValue());
        // Registered each time the view is created and unregistered in onDestroy.
        BroadcastManager.registerReceiver(context, refreshReceiver,
                "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_PATIENT_ALERT_INVALIDATED");
        updateBadges();
        bottomNavigation.setListener(this);
        showBannerIfNeeded(mainView.findViewById(R.id.wp_todo_container));

        // Applies whatever summary the data fragment holds now; a null summary hides the
        // navigation until onSummaryReady delivers data.
        setPendingData(dataFragment.getSummary(), dataFragment.getTimeZoneSetting());

        bottomSheet.bindViews(mainView);
        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only while a context is still available.
        Optional.ofNullable(getContext()).ifPresent(context -> {
            BroadcastManager.unregisterReceiver(context, refreshReceiver);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies data that arrived after state was saved.
        if (pendingUpdate) {
            applyPendingData();
        }
        // Badges are recomputed only when the data fragment is not loading.
        if (!dataFragment.isLoading()) {
            onDataChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreateView.
        outState.putBoolean("ToDo.tasks.ToDoComponentHostFragment.HasCheckedTimeZoneFlag", timeZoneChecked);
        outState.putBoolean("ToDo.tasks.ToDoComponentHostFragment.HasDisplayedAdmisisonBAnner", admissionBannerShown);
        outState.putBoolean("ToDo.tasks.ToDoComponentHostFragment.HasDeepLinkTriggered", deepLinkHandled);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The bottom sheet is started and disposed in step with this fragment's start and stop.
        bottomSheet.onScreenStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        bottomSheet.dispose();
    }

    @Override
    public void setProgressVisible(boolean visible, ProgressRange key) {
        progressDisplayFragment.setProgressVisible(visible, key);
    }

    @Override
    public void requestProgress() {
        // Does nothing when progress is disabled.
        if (progressDataFragment != null) {
            progressDataFragment.requestProgress();
        }
    }

    /**
     * When data is not loading, the summary is first delivered again through onSummaryReady, which
     * updates the task list or defers it, and then returned; returns null without a data fragment.
     */
    public ListItemModel getTodoData() {
        if (dataFragment != null && !dataFragment.isLoading()) {
            onSummaryReady(dataFragment.getSummary(), dataFragment.getTimeZoneSetting());
        }
        if (dataFragment != null) {
            return dataFragment.getSummary();
        }
        return null;
    }

    @Override
    public GetToDoChangesServiceResponse getChangesResponse() {
        return dataFragment.getChanges();
    }

    @Override
    public void onChangesLoaded(GetToDoChangesServiceResponse response) {
        changeFragment.onChangesLoaded(response);
        // New changes can change whether an overdue item was found, so the watermark is
        // recalculated.
        refreshChangesState();
    }

    @Override
    public void onChangesFailed(WebServiceFailedException e) {
        changeFragment.onChangesFailed(e);
    }

    public void setBottomSheetFlag(boolean isShowingFinishedTasks) {
        bottomSheet.updateShowFinished(isShowingFinishedTasks);
    }

    /**
     * Restores the title, then refreshes by request code. Code 1 refreshes only on RESULT_OK;
     * codes 2, 3, 1001 and 1002 refresh on any result except cancel. Code 1003, a questionnaire,
     * refreshes after a delay. Code 1004 always reloads tasks and changes, and code 1005 reloads
     * tasks without a change broadcast. Example: RESULT_FIRST_USER refreshes for code 2 but not
     * for code 1.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity().setTitle(ToDoUtils.getToDoTitle(getContext()));

        if (taskFragment == null) {
            return;
        }

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK && dataFragment != null) {
                    refreshAllData();
                }
                break;
            case 2:
                if (resultCode != Activity.RESULT_CANCELED && dataFragment != null) {
                    refreshAllData();
                }
                break;
            case 3:
                if (resultCode != Activity.RESULT_CANCELED && dataFragment != null) {
                    refreshAllData();
                }
                break;
            case 1003:
                if (resultCode != Activity.RESULT_CANCELED && dataFragment != null) {
                    // The refresh waits 2000 ms on the main thread and is skipped if the fragment
                    // goes away meanwhile. The list shows refreshing at once.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            dataFragment.refreshAll();
                            dataFragment.refreshChanges();
                            ToDoUtils.notifyToDoChanged(getContext());
                        }
                    }, 2000);
                    // Runs at once, so the list shows loading before the delayed refresh starts.
                    taskFragment.resetToLoading();
                    if (data != null
                            && data.getBooleanExtra("RESULT_EXTRA_IS_PERSISTENT_QUESTIONNAIRE", false)) {
                        ToastUtil.makeTextRes(getContext(),
                                R.string.wp_todo_questionnaire_submitted, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 1001:
            case 1002:
                if (resultCode != Activity.RESULT_CANCELED && dataFragment != null) {
                    refreshAllData();
                }
                break;
            case 1004:
                // Refreshes whatever the result code, including cancel.
                if(dataFragment != null) {
                    dataFragment.refreshAll();
                    dataFragment.refreshChanges();
                    taskFragment.resetToLoading();
                    ToDoUtils.notifyToDoChanged(getContext());
                }
                break;
            case 1005:
                if (resultCode != Activity.RESULT_CANCELED && dataFragment != null) {
                    dataFragment.refreshAll();
                    taskFragment.resetToLoading();
                }
                break;
        }
    }

    /**
     * Only adds questionnaire and symptom items when the list has tasks of those series; nothing
     * here removes them.
     */
    @Override
    public void onTaskListUpdated(QuestionnaireTaskFilter taskList) {
        if (taskList.hasTasksOfSeriesType(QuestionnaireSeries.PersistentQuestionnaireSeriesType.GENERAL)) {
            bottomSheet.addItem(ToDoBottomSheetItem.Identifier.ANSWER_QUESTIONNAIRE);
        }

        if (taskList.hasTasksOfSeriesType(QuestionnaireSeries.PersistentQuestionnaireSeriesType.SYMPTOM_CHECK_IN)) {
            bottomSheet.addItem(ToDoBottomSheetItem.Identifier.RECORD_SYMPTOM);
        }
    }

    /**
     * Reloads the to-do data and puts the task list into its refreshing state.
     */
    public void refreshAllData() {
        if (dataFragment != null && taskFragment != null) {
            dataFragment.refreshAll();
            taskFragment.resetToLoading();
        }
        // The to-do change broadcast goes out even when either child is missing.
        ToDoUtils.notifyToDoChanged(getContext());

    }

    /**
     * Only reloads the to-do data, without touching the task list.
     */
    public void refreshTaskData() {
        if (dataFragment != null) {
            dataFragment.refreshAll();
        }
    }

    /**
     * Enable or disable the tab containers and the bottom navigation from being read by accessibility mode.
     * This must be set to false if a fragment is pushed above this fragment, so views here are
     * not read.
     *
     * @param isEnabled (boolean)
     */
    public void setAccessibilityEnabled(boolean isEnabled) {
        if (isEnabled) {
            if (taskContainer != null) {
                taskContainer.setImportantForAccessibility(
                        View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
            if (changesContainer != null) {
                changesContainer.setImportantForAccessibility(
                        View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
            if (progressContainer != null) {
                progressContainer.setImportantForAccessibility(
                        View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
            if (bottomNavigation != null) {
                bottomNavigation.setImportantForAccessibility(
                        View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
        } else {
            // NO_HIDE_DESCENDANTS hides each view and all its children from accessibility
            // services; AUTO returns them to the default.
            if (taskContainer != null) {
                taskContainer.setImportantForAccessibility(
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            if (changesContainer != null) {
                changesContainer.setImportantForAccessibility(
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            if (progressContainer != null) {
                progressContainer.setImportantForAccessibility(
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            if (bottomNavigation != null) {
                bottomNavigation.setImportantForAccessibility(
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }

    /**
     * The footer watermark shows only when no tasks are visible and the changes fragment found
     * nothing overdue. Example: an empty list plus one overdue change keeps it hidden.
     */
    public void refreshChangesState() {
        if (taskFragment != null) {
            boolean showWatermark = !taskFragment.hasVisibleTasks() && changeFragment != null &&
                    !changeFragment.isOverdueFound();
            taskFragment.setFooterAnimationsVisible(showWatermark);
        }
    }

    /**
     * True only when the organization has personalization, the user may personalize task times,
     * and canManageTasks holds; false without a context or organization.
     */
    public boolean canManageReminders() {
        PatientContext patientContext = getPatientContext();
        if (patientContext != null) {
            IPEOrganization organization = patientContext.getOrganization();
            if (organization != null &&
                    organization.isFeatureAvailable(SupportedFeature.MYC3_PERSONALIZATION) &&
                    ToDoUtils.canPersonalizeAssignedTaskTime(patientContext) && canManageTasks()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True before the data fragment exists; afterwards it depends on whether persistent tasks
     * exist.
     */
    public boolean canManageTasks() {
        if (dataFragment == null) {
            return true;
        }
        return dataFragment.hasPersistentTasks();
    }

    @Override
    public void onChangeOpened(String changeDAT, String changeId) {
        // Forwards the opened change so the data fragment records it as read.
        dataFragment.markChangeRead(changeDAT, changeId);
    }

    @Override
    public boolean isShowFinishedTasks() {
        return dataFragment != null && dataFragment.isShowFinishedTasks();
    }

    @Override
    public Hashtable getSummaryHashtable() {
        return dataFragment.getSummaryHashtable();
    }

    @Override
    public QuestionnaireTaskFilter getSeriesStore() {
        return dataFragment.getTaskList();
    }

    @Override
    public boolean isDataReady() {
        // Data readiness and task counts come from progressDataFragment, which is created only
        // when progress is enabled.
        return progressDataFragment.isDataReady();
    }

    @Override
    public int getTaskCountForType(Task.TaskDocType taskDocType) {
        return progressDataFragment.getTaskCountForType(taskDocType);
    }

    public void refreshChanges() {
        dataFragment.refreshChanges();
    }

    /**
     * Shows loading, then saves the new notification zone. On success, the zone is applied locally
     * and the cached response is reprocessed, so task times change without a new fetch. On a
     * failed response only a toast appears. A service error redisplays the current summary and
     * shows the toast. Without a patient, no request is sent.
     */
    private void updateTimeZone(final TimeZoneInfo newTimeZone) {
        taskFragment.showLoading();
        if (getPatientContext() != null && getPatientContext().getPatient() != null) {
            ToDoWebServiceFactory.getInstance().putNotificationTimeZoneSetting(getPatientContext(), newTimeZone.getTitle())
                    .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                        @Override
                        public void onWebServiceComplete(SingleWebServiceResponse response) {
                            if (response.isSuccess()) {
                                dataFragment.applyTimeZone(newTimeZone);
                                dataFragment.reprocessResponse();
                                taskFragment.onTasksLoaded(dataFragment.getSummary());
                                String msg = String.format(getContext().getString(R.string.wp_todo_service_puttimezone_notification_succeed), newTimeZone.getLongName());
                                ToastUtil.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                            } else {
                                ToastUtil.makeTextRes(getContext(), R.string.wp_todo_service_puttimezone_failed, Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException e) {
                            taskFragment.onTasksLoaded(dataFragment.getSummary());
                            ToastUtil.makeTextRes(getContext(), R.string.wp_todo_service_puttimezone_failed, Toast.LENGTH_LONG).show();
                        }
                    })
                    .run();
        }
    }

    /**
     * Tab ids double as bottom navigation item ids and as the stored argument value; UNKNOWN means
     * no tab was chosen yet.
     */
    public enum TodoTabs {
        UNKNOWN(0), TODO_ACTIVITY(1), TODO_CHANGES_ACTIVITY(2), TODO_PROGRESS_ACTIVITY(3), TODO_MORE_MENU(4);

        private final int value;

        TodoTabs(int value) {
            this.value = value;
        }

        /**
         * Linear search over the constants; any unmatched int, for example 7, maps to UNKNOWN,
         * which onCreateView turns into the task tab.
         */
        public static TodoTabs fromInt(int tab) {
            for (TodoTabs p : TodoTabs.values()) {
                if (p.getValue() == tab) {
                    return p;
                }
            }
            return UNKNOWN;
        }

        static int toValue(TodoTabs tab) {
            return tab.getValue();
        }

        public int getValue() {
            return value;
        }
    }
}

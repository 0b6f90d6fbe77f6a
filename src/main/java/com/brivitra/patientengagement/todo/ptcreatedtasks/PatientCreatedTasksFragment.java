/*
 * Shows the patient's tasks as a list with loading and empty states, and lets the user create,
 * edit or delete them. onCreate starts a load through the view model and observes its LiveData,
 * whose results reach onChanged and then onTasksLoaded to fill the adapter. Create and edit push
 * CreateTaskFragment with this fragment as target, and an OK result that comes back through
 * onHostResult reloads the list. A delete removes the row at once and then calls the service,
 * reloading on failure to put the row back. taskChanged records any change so that onStop reports
 * OK rather than CANCEL to its target.
 */
package com.brivitra.patientengagement.todo.ptcreatedtasks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceFactory;
import com.brivitra.patientengagement.todo.models.FrequencyInfo;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.ToDoShared.ToDoHostResultType;
import com.brivitra.patientengagement.todo.models.ToDoShared.ToDoHostType;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.tasks.ToDoHostResultListener;

import java.lang.ref.WeakReference;

public class PatientCreatedTasksFragment extends Fragment implements Observer, View.OnClickListener,
        PatientCreatedTasksAdapter.AdapterCallbacks, ToDoHostResultListener {
    private View recyclerContainer;
    private TextView emptyView;
    private View loadingView;
    private View createButton;
    private PatientCreatedTasksAdapter adapter;
    /**
     * True only between onCreateView and onDestroyView; showTaskList and showLoading do nothing
     * while it is false, since the view fields then belong to no live layout.
     */
    private boolean viewAttached;
    /**
     * Set by a delete or by an OK result from the detail screen, and never cleared here; onStop
     * turns it into OK for the target fragment.
     */
    private boolean taskChanged;
    /**
     * Weak reference to the activity, set in onAttach, through which task detail screens are
     * pushed.
     */
    private WeakReference<IComponentHost> hostReference;
    private PatientCreatedTasksViewModel viewModel;

    /**
     * The row goes away before the service answers; both failure paths call showDeleteFailure,
     * whose reload restores the list.
     */
    private void deleteTask(int position, PatientCreatedTask task) {
        adapter.removeTask(position);
        taskChanged = true;
        showTaskList();
        ToDoWebServiceFactory.getInstance().discontinuePatientCreatedTask(getPatientContext(), task)
                .setCompleteListener(new OnDeleteCompleteListener()).setErrorListener(new OnDeleteErrorListener()).run();
    }

    private void showTaskList() {
        if (!viewAttached) {
            return;
        }

        loadingView.setVisibility(View.GONE);
        createButton.setVisibility(View.VISIBLE);

        // The count is read after any removal, so deleting the last task switches to the empty
        // view.
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerContainer.setVisibility(View.GONE);
        } else {
            recyclerContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
    /**
     * The create button is hidden too, so no new task can be started while a load is pending.
     */
    private void showLoading() {
        if (!viewAttached) {
            return;
        }

        recyclerContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        createButton.setVisibility(View.GONE);
    }

    private void showDeleteFailure() {
        if (getActivity() != null) {
            ToastUtil.makeToastFromResource(getActivity(), R.string.wp_todo_patientcreatedtask_delete_fail, Toast.LENGTH_LONG).show();
        }
        // The reload posts to the same LiveData observed in onCreate, so onTasksLoaded redraws the
        // list from the server's copy.
        viewModel.loadTasks(getPatientContext());
    }

    public static PatientCreatedTasksFragment newInstance(PatientContext patientContext) {
        PatientCreatedTasksFragment fragment = new PatientCreatedTasksFragment();
        Bundle args = new Bundle();
        // Read back by getPatientContext; without it nothing is loaded and deletes are refused.
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    private void openTaskDetail(PatientCreatedTask task) {
        // Hides this list from accessibility services while the detail screen is on top; onResume
        // sets it back to AUTO.
        getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        Fragment fragment = CreateTaskFragment.newInstance(getPatientContext(), task);
        // Makes this fragment the target of the pushed fragment, the same link that onStop here
        // uses to report results, so results can arrive in onHostResult.
        fragment.setTargetFragment(this, 0);
        // If the host has been collected, the detail screen is not shown.
        if (hostReference != null && hostReference.get() != null) {
            hostReference.get().pushFragment(fragment, NavigationType.DRILLDOWN);
        }
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    @Override
    public void onHostResult(@NonNull ToDoHostType hostType, @NonNull ToDoHostResultType
            resultType, @Nullable Intent data) {
        // Only OK results for this host type reload; CANCEL and other types leave the list as it
        // is.
        if (hostType == ToDoHostType.PATIENT_CREATED_TASK && resultType == ToDoHostResultType.OK) {
            //Reload the task list.
            showLoading();
            viewModel.loadTasks(getPatientContext());
            // A saved create or edit also counts as a change to pass on in onStop.
            taskChanged = true;
        }
    }

    @Override
    public void onEditRequested(int position) {
        final PatientCreatedTask task = adapter.getTask(position);
        if (task != null) {
            // The detail screen gets a clone, not the object held by the adapter.
            openTaskDetail(task.clone());
        }
    }

    @Override
    public void onDeleteRequested(int position) {
        final int itemPosition = position;
        final PatientCreatedTask task = adapter.getTask(position);
        // A stale position gives null from getTask, and without a patient context the delete call
        // has nothing to send.
        if (task == null || getPatientContext() == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.wp_todo_patientcreatedtask_delete_title)
                .setMessage(getContext().getString(R.string.wp_todo_patientcreatedtask_delete_body, task.getTitle()))
                .setCancelable(true)
                .setPositiveButton(R.string.wp_todo_patientcreatedtask_delete_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Deletes using the position and task captured when the dialog opened.
                        if (id == DialogInterface.BUTTON_POSITIVE) {
                            deleteTask(itemPosition, task);
                        }
                    }
                })
                .setNegativeButton(R.string.wp_todo_patientcreatedtask_delete_cancel, null)
                .show();
    }

    public void onTasksLoaded(PatientCreatedTasksViewModel.LoadResult result) {
        if (result == null) {
            return;
        }
        // A failed load shows a generic server error and leaves this screen rather than showing an
        // empty list.
        if (result.isFailed()) {
            if (getActivity() != null) {
                ToastUtil.makeToastFromResource(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
            }
            getFragmentManager().popBackStackImmediate();
        } else {
            // A successful result always carries a list, empty when the service sent none, so
            // isLoaded becomes true.
            adapter.setTasks(result.getTasks());
            showTaskList();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            getActivity().setTitle(R.string.wp_todo_patientcreatedtasks);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is required for navigation, so any other activity fails fast here.
        if (context instanceof IComponentHost) {
            hostReference = new WeakReference<>((IComponentHost) context);
        } else {
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
    }

    @Override
    public void onChanged(Object object) {
        // The view model only posts LoadResult values to this LiveData, so the cast holds.
        onTasksLoaded((PatientCreatedTasksViewModel.LoadResult) object);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wp_pct_create_button) {
            // A new task starts with an empty FrequencyInfo and one occurrence.
            PatientCreatedTask task = new PatientCreatedTask(new FrequencyInfo());
            task.setOccurrences(1); //By default, set the task to occur once.
            openTaskDetail(task);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the same view model and its LiveData survive recreation of
        // the view.
        viewModel = new ViewModelProvider(this).get(PatientCreatedTasksViewModel.class);
        if (getPatientContext() != null) {
            // Loading starts only when a patient context is present; otherwise the screen stays on
            // the spinner.
            viewModel.loadTasks(getPatientContext()).observe(this, this);
        }
        // Created here rather than in onCreateView, so the loaded list outlives the view and is
        // reattached when the view is rebuilt.
        adapter = new PatientCreatedTasksAdapter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_pct_fragment, container, false);
        recyclerContainer = view.findViewById(R.id.wp_pct_recycler_view_container);
        RecyclerView recyclerView = view.findViewById(R.id.wp_pct_recycler_view);
        createButton = view.findViewById(R.id.wp_pct_create_button);
        loadingView = view.findViewById(R.id.wp_pct_loadingView);
        emptyView = view.findViewById(R.id.wp_pct_emptyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Must be set before the showTaskList or showLoading calls below, which return early
        // otherwise.
        viewAttached = true;

        // Branded colors apply only when the organization context, its organization and its theme
        // are all present.
        if (ContextProvider.getInstance().getOrganizationContext() != null &&
                ContextProvider.getInstance().getOrganizationContext().getOrganization() != null &&
                ContextProvider.getInstance().getOrganizationContext().getOrganization().getTheme() != null) {
            IPEOrganization org = ContextProvider.getInstance().getOrganizationContext().getOrganization();
            view.setBackgroundColor(org.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            emptyView.setTextColor(org.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        // A rebuilt view, such as after returning from the detail screen, shows the list already
        // held instead of the spinner.
        if (adapter.isLoaded()) {
            showTaskList();
        } else {
            showLoading();
        }

        createButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewAttached = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().setTitle(R.string.wp_todo_patientcreatedtasks);
            // Undoes the accessibility hiding done in openTaskDetail.
            getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reports to this fragment's own target each time it stops: OK if any task changed since
        // creation, otherwise CANCEL.
        final Fragment targetFragment = getTargetFragment();
        if (targetFragment != null && targetFragment instanceof ToDoHostResultListener) {
            if (taskChanged) {
                ((ToDoHostResultListener) targetFragment).onHostResult(ToDoHostType.PATIENT_CREATED_TASK, ToDoHostResultType.OK, null);
            } else {
                ((ToDoHostResultListener) targetFragment).onHostResult(ToDoHostType.PATIENT_CREATED_TASK, ToDoHostResultType.CANCEL, null);
            }
        }
    }

    private class OnDeleteErrorListener implements OnWebServiceErrorListener {
        @Override
        public void onWebServiceError(WebServiceFailedException ex) {
            showDeleteFailure();
        }
    }

    private class OnDeleteCompleteListener implements OnWebServiceCompleteListener<SingleWebServiceResponse> {

        @Override
        public void onWebServiceComplete(SingleWebServiceResponse response) {
            // A completed call that reports no success is handled like a service error.
            if (!response.isSuccess()) {
                showDeleteFailure();
            } else if (PatientCreatedTasksFragment.this.getActivity() != null){
                ToastUtil.makeToastFromResource(getActivity(), R.string.wp_todo_patientcreatedtask_delete_success, Toast.LENGTH_SHORT).show();
            }
        }
    }
}

/*
 * Shows the list of changes to the patient's to-do tasks, taking its data from a parent fragment
 * that must implement ChangesHost. The parent's latest response comes from getChangesResponse: it
 * is applied when the view is created and pushed to the adapter again on resume. Fresh results and
 * failures arrive through onChangesLoaded and onChangesFailed. Applying a response updates the
 * adapter, toggles the loading and empty views and records whether any change is overdue. A tapped
 * row opens a native or web detail screen over the component frame, marks an unread change seen
 * and reports the opening to the host.
 */
package com.brivitra.patientengagement.todo.changes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.tasks.ToDoFragment;
import com.brivitra.patientengagement.todo.tasks.ToDoHostFragment;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.List;

/**
 * display the list of changes to the user's tasks.
 */

public class ToDoChangesFragment extends Fragment implements ToDoFragment.ChangesListener, ToDoChangesAdapter.ChangeClickListener {
    private ToDoChangesAdapter adapter;
    private RecyclerView changesRecyclerView;
    private View loadingView;
    private View errorView;
    private View noChangesView;
    /**
     * Set by applyResponse and read through isOverdueFound; it stays false until a non-null
     * response has been applied.
     */
    private boolean overdueFound;
    /**
     * The parent fragment, cast in onAttach; onCreateView, onResume and countUnreadChanges
     * dereference it, so they rely on onAttach having run first.
     */
    private ChangesHost host;

    /**
     * A factory method to get the fragment.
     * @param patientContext  the patient context.
     * @return the new fragment.
     */
    public static ToDoChangesFragment newInstance(PatientContext patientContext) {
        ToDoChangesFragment fragment = new ToDoChangesFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set model data and update ui.
     * @param response  the service response.
     * */
    private void applyResponse(GetToDoChangesServiceResponse response) {
        // A null response means nothing has been fetched yet, so only the loading view is shown;
        // the adapter and the overdue flag keep their previous state.
        if (response == null) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            return;
        }

        adapter.updateChanges(getContext(), response);

        // The view fields stay null until onCreateView has run, so each one is checked before use.
        if (noChangesView != null) {
            // A null list and an empty list both count as no changes and show the empty view.
            if (response.getToDoChanges() == null || response.getToDoChanges().size() == 0) {
                noChangesView.setVisibility(View.VISIBLE);
            } else {
                noChangesView.setVisibility(View.GONE);
            }
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        // For example, one change for which DateUtil.isInPast returns true makes isOverdueFound
        // report true until the next non-null response is applied.
        overdueFound = hasOverdueChanges(response.getToDoChanges());
    }

    /**
     * Get the {@link PatientContext} from the bundle.
     * @return the {@link PatientContext}.
     */
    private PatientContext getPatientContext() {
        // Returns null when there are no arguments or the key is absent, for example when the
        // fragment was not built through newInstance.
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    /**
     * Check if any of the tasks are overdue.
     * @param changes the list of to do changes.
     * @return if any of the tasks were overdue.
     */
    public boolean hasOverdueChanges(List<? extends ToDoChange> changes) {
        // Null or empty input gives false without looping.
        if (changes == null || changes.size() == 0) {
            return false;
        }
        for (int i = 0; i < changes.size(); i++) {
            if (! (changes.get(i) instanceof ToDoChange)) {
                continue;
            }
            // The method returns on the first change DateUtil.isInPast accepts, so the rest of the
            // list is not examined.
            if (DateUtil.isInPast(((ToDoChange) changes.get(i)).getChangeInstant())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts the unviewed changes in the host's current response, not the adapter's rows; a null
     * response or list gives 0, and three changes with one viewed give 2.
     */
    public int countUnreadChanges() {
        int unreadCount = 0;
        GetToDoChangesServiceResponse response = host.getChangesResponse();
        if (response != null && response.getToDoChanges() != null) {
            for (ToDoChange change : (List<ToDoChange>) response.getToDoChanges()) {
                if (!change.isViewedByUser()) {
                    unreadCount++;
                }
            }
        }
        return unreadCount;
    }

    /**
     * If any of the tasks are current overdue.
     * @return whether any of the tasks were overdue.
     */
    public boolean isOverdueFound() {
        return overdueFound;
    }

    @Override
    public void onChangesLoaded(GetToDoChangesServiceResponse response) {
        ToDoHostFragment fragment = (ToDoHostFragment) getParentFragment();
        if (fragment != null && fragment.getContext() != null) {
            // Patient alerts are refreshed before the response is applied, and only when the
            // parent is attached to a context.
            ToDoUtils.refreshPatientAlerts(fragment.getContext());
        }

        applyResponse(response);
    }

    @Override
    public void onChangeClicked(ToDoChange change) {
        ToDoHostFragment fragment = (ToDoHostFragment) getParentFragment();

        if (fragment != null) {
            // Accessibility on the parent is switched off whether or not a detail fragment ends up
            // being shown.
            fragment.setAccessibilityEnabled(false);
            Fragment detailFragment = null;
            // The native detail screen is used when the organization lacks MOBILE_OPTIMIZED_WEB or
            // MO_TO_DO_CHANGE_DETAILS. The web detail is used when both features are present, and
            // also when the patient context or its organization is null, because the condition is
            // then false.
            if (getPatientContext() != null && getPatientContext().getOrganization() != null
                   && (!getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB) || !getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.MO_TO_DO_CHANGE_DETAILS))) {

                // The change's current viewed state is passed along as it was before this click
                // marks it seen.
                detailFragment = ToDoChangeDetailHostFragment.newInstance(getPatientContext(), change, change.isViewedByUser());
            } else {
                IToDoComponentAPI toDoAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.ToDo, IToDoComponentAPI.class);

                if (toDoAPI != null && getContext() != null) {
                    detailFragment = toDoAPI.getToDoWebFragment(getPatientContext(), getContext(), change.getChangeId(), change.getChangeDAT());
                }
            }

            // The detail is added into the component frame through the parent's fragment manager
            // and pushed on the back stack, so Back removes it and returns to this list.
            FragmentManager fragmentManager = fragment.getFragmentManager();
            if (detailFragment != null && fragmentManager != null) {
                fragmentManager.beginTransaction().add(R.id.wp_component_frame, detailFragment).addToBackStack(null).commit();
                if (!change.isViewedByUser()) {
                    Fragment toDoHostFragment = fragmentManager.findFragmentByTag("ToDo.tasks.ToDoHostFragment");
                    if (toDoHostFragment instanceof ToDoHostFragment) {
                        ((ToDoHostFragment) toDoHostFragment).markChangeSeen(change);
                    }
                }

                // The host is told about every opened change, read or unread, with its date-time
                // string and id.
                host.onChangeOpened(change.getChangeDAT(), change.getChangeId());
            }
        }
    }

    @Override
    public void onChangesFailed(WebServiceFailedException ex) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }

        // When the context implements IComponentHost, it decides whether the error will be
        // retried, and the server error is shown only if it will not be; any other context always
        // shows the error.
        if (getContext() instanceof IComponentHost) {
            if (!((IComponentHost) getContext()).shouldRetryServiceError(ex)) {
                ToDoUtils.showServerError(getActivity());
            }
        } else {
            ToDoUtils.showServerError(getActivity());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        // The ChangesHost contract is enforced at attach time, so later uses of host need no type
        // check.
        if (!(parentFragment instanceof ChangesHost)) {
            throw new IllegalArgumentException(parentFragment.toString() + " must implement " + ChangesHost.class.getName());
        }

        host = (ChangesHost) parentFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created once per fragment instance rather than per view, so the same
        // adapter is reattached when the view is recreated.
        adapter = new ToDoChangesAdapter(getContext(), getPatientContext());
        adapter.setChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.wp_todo_changes_fragment, container, false);
        changesRecyclerView = layout.findViewById(R.id.wp_todo_changes_recycler_view);
        loadingView = layout.findViewById(R.id.Loading_Container);
        errorView = layout.findViewById(R.id.wp_error_view);
        noChangesView = layout.findViewById(R.id.wp_no_todo_changes);

        changesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        changesRecyclerView.setAdapter(adapter);
        // Without access to assigned tasks the host response is never applied; the loading view is
        // hidden and the empty view shown directly.
        if (ToDoUtils.canAccessAssignedTasks(getPatientContext())) {
            applyResponse(host.getChangesResponse());
        } else {
            loadingView.setVisibility(View.GONE);
            noChangesView.setVisibility(View.VISIBLE);
        }

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume the adapter gets whatever response the host holds by then; a null response
        // leaves the adapter unchanged.
        if (host.getChangesResponse() != null) {
            adapter.updateChanges(getContext(), host.getChangesResponse());
        }
    }

    /**
     * Callbacks used to notify the host that a particular action is taken by the child fragment.
     */
    public interface ChangesHost {
        /**
         * Indicates that a change has been opened, so it is seen.
         * @param changeDAT     The datetime of the change being seen.
         * @param changeId      The id of the change being seen.
         */
        void onChangeOpened(String changeDAT, String changeId);


        /**
         * The latest fetched response.
         * @return The most recent fetched response of ones made by the host.
         */
        GetToDoChangesServiceResponse getChangesResponse();
    }
}

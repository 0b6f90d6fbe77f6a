/*
 * Shows the details of one inpatient task event. onViewCreated reads the encounter context and
 * event from the fragment arguments, puts a TaskDetailsAdapter on the RecyclerView and then calls
 * loadDetails. A successful web response passes its event details to that same adapter. An empty
 * response or a service error goes to handleDetailsFailure, which hides the loading indicator and
 * shows a generic server error unless the host asks to retry. A tap on a provider in the list
 * comes back through ProviderClickListener and pushes a care team fragment onto the host. The
 * context the fragment attaches to must implement IComponentHost.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.happeningsoon.HappeningSoonWebServiceProvider;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.ProviderClickListener;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientTaskEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientTaskEventDetails;

/**
 * TaskDetailsFragment is responsible for the showing the spinny while we get task details, and
 * handles showing an error message if we fail to get task details.
 * It also handles all web service calls
 */
public class TaskDetailsFragment extends Fragment implements ProviderClickListener {

    /**
     * These Bundle keys are written by newInstance and read back in onViewCreated, so both places
     * must use the same constants.
     */
    private static final String ENCOUNTER_CONTEXT_PARAM = ".happeningSoon.TaskDetailsFragment#EncounterContext";
    private static final String EVENT_PARAM = ".happeningSoon.TaskDetailsFragment#Event";

    /**
     * Set only from the arguments in onViewCreated, and stays null if there are no arguments;
     * loadDetails checks for null before it calls the service.
     */
    private EncounterContext encounterContext;
    private InpatientEvent event;
    private View loadingIndicator;
    private TextView errorLabel;
    private RecyclerView recyclerView;
    /**
     * Set in onAttach and used for the screen title, for the retry decision on failure, and for
     * pushing the care team fragment.
     */
    private IComponentHost componentHost;

    /**
     * Stores both values as Parcelable arguments, so the framework can rebuild the fragment with
     * them when it recreates it.
     */
    public static TaskDetailsFragment newInstance(@NonNull EncounterContext encounterContext, @NonNull InpatientEvent event) {
        TaskDetailsFragment fragment = new TaskDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ENCOUNTER_CONTEXT_PARAM, encounterContext);
        args.putParcelable(EVENT_PARAM, event);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stops at attach time, before any later call can depend on the host.
        if (!(context instanceof IComponentHost)) {
            throw new IllegalStateException("TaskDetailsFragment requires a component host");
        }
        componentHost = (IComponentHost) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_task_details_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the details title again on every resume, and only while both a host and a context
        // exist.
        if (componentHost != null && getContext() != null) {
            componentHost.showMessage(getContext().getString(R.string.wp_happening_soon_details_view_title));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            encounterContext = args.getParcelable(ENCOUNTER_CONTEXT_PARAM);
            event = args.getParcelable(EVENT_PARAM);
            // The branded background colour is used only when the context has an organization;
            // otherwise the layout keeps its own background.
            if (encounterContext.getOrganization() != null) {
                view.setBackgroundColor(encounterContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }
        loadingIndicator = view.findViewById(R.id.timeline_event_details_loading_indicator);
        recyclerView = view.findViewById(R.id.timeline_event_details_recyclerview);
        errorLabel = view.findViewById(R.id.timeline_event_details_error_label);

        // The adapter is made from the event alone, so it can draw before the details arrive;
        // bindDetails later gives the details to this same adapter instance.
        TaskDetailsAdapter adapter = new TaskDetailsAdapter(encounterContext, getContext(), event, this);
        recyclerView.setAdapter(adapter);
        // Has to run after the views are looked up, because showLoadingIndicator and the failure
        // path use loadingIndicator and errorLabel.
        loadDetails();
    }

    @Override
    public void onProviderSelected(InpatientEventDetailsProvider provider) {
        openCareTeamPopover(provider);
    }

    private void openCareTeamPopover(InpatientEventDetailsProvider provider) {
        // A tap does nothing when no care team API is registered or when it returns no fragment.
        ICareTeamComponentAPI careTeamComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
        if (careTeamComponentAPI != null) {
            Fragment fragment = careTeamComponentAPI.getCareTeamFragment(encounterContext, provider.getProviderID(), provider.getName());
            if (fragment != null) {
                componentHost.pushFragment(fragment, NavigationType.INFORMATION_POPOVER);
            }
        }
    }

    private void loadDetails() {
        showLoadingIndicator();
        // If the context, the event or the encounter is missing, no request is sent.
        if (encounterContext != null && event != null && encounterContext.getEncounter() != null) {
            String csn = encounterContext.getEncounter().getIdentifier();
            String department = encounterContext.getEncounter().getDepartmentID();
            String id = event.getID();
            // The request uses the encounter identifier, the department ID and the event ID, and
            // both listeners are attached before run() starts it.
            HappeningSoonWebServiceProvider.getService().getTaskEventDetails(encounterContext, csn, department, id).setCompleteListener(new OnWebServiceCompleteListener<GetInpatientTaskEventDetailsResponse>() {
                @Override
                public void onWebServiceComplete(GetInpatientTaskEventDetailsResponse result) {
                    handleResponse(result);
                }

                private void handleResponse(GetInpatientTaskEventDetailsResponse result) {
                    // A response without event details is treated like a service error, but that
                    // failure path is taken only while the fragment still has a context.
                    if (result != null && result.getEventDetails() != null) {
                        bindDetails(result);
                    } else {
                        if (getContext() != null) {
                            handleDetailsFailure();
                        }
                    }
                }
            }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(@NonNull WebServiceFailedException e) {
                    handleDetailsFailure();
                }
            }).run();
        }
    }

    private void handleDetailsFailure() {
        hideLoadingIndicator();
        // The host is passed null, so it has no exception to look at; when it returns true the
        // error label is not shown, but the loading indicator is hidden in both cases.
        if (!componentHost.shouldRetryServiceError(null)) {
            showErrorLabel();
        }
    }

    private void bindDetails(GetInpatientTaskEventDetailsResponse details) {
        // Details are bound only when the adapter is a TaskDetailsAdapter; the indicator and the
        // error label are hidden in either case.
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof TaskDetailsAdapter) {
            InpatientTaskEventDetails taskDetails = details.getEventDetails();
            final TaskDetailsAdapter adapter = (TaskDetailsAdapter) recyclerView.getAdapter();
            adapter.setDetails(taskDetails);
        }

        hideLoadingIndicator();
        hideErrorLabel();
    }

    private void showLoadingIndicator() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    private void hideLoadingIndicator() {
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * The label is made visible even without a context, but its text is set only when a context
     * exists.
     */
    private void showErrorLabel() {
        errorLabel.setVisibility(View.VISIBLE);
        if (getContext() != null) {
            errorLabel.setText(getContext().getString(com.brivitra.patientengagement.core.R.string.wp_generic_servererror));
        }
    }

    private void hideErrorLabel() {
        errorLabel.setVisibility(View.GONE);
    }

}

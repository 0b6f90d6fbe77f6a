/*
 * Shows the details of one inpatient medication administration event, using the same
 * load-then-fill flow as the appointment details fragment. newInstance stores the encounter
 * context and the event in the arguments, and onViewCreated restores them, installs a
 * MedAdminAdapter and calls loadDetails. A single web service request fetches the med admin
 * details. On success they reach the adapter through setEventDetails and the spinner and error
 * label are hidden; an empty response or a service error goes to handleDetailsFailure, where the
 * host may choose to retry. Provider taps come back through onProviderSelected and push the care
 * team screen.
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
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientMedAdminEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientMedAdminEventDetails;

/**
 * A fragment shown when viewing details of an inpatient med admin event.
 *
 * Use the {@link MedAdminDetailsFragment#newInstance(EncounterContext, InpatientEvent)} to open.
 */
public class MedAdminDetailsFragment extends Fragment implements ProviderClickListener {
    /**
     * Keys for the arguments Bundle; newInstance writes them and onViewCreated reads them back, so
     * both sides must use these constants.
     */
    private static final String ENCOUNTER_CONTEXT_KEY = ".happeningSoon.MedAdminDetailsFragment#EncounterContext";
    private static final String EVENT_KEY = ".happeningSoon.MedAdminDetailsFragment#Event";

    private EncounterContext encounterContext;
    private View loadingIndicator;
    private InpatientEvent event;
    private TextView errorLabel;
    private RecyclerView recyclerView;
    /**
     * Set in onAttach and used for the title, retry decisions and care team navigation.
     */
    private IComponentHost componentHost;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checked at attach time because handleDetailsFailure and openCareTeam call the host
        // without a null check.
        if (!(context instanceof IComponentHost)) {
            throw new IllegalStateException("MedAdminDetailsFragment requires a component host");
        }
        componentHost = (IComponentHost)context;
    }

    /*
        Inflate fragment layout
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.timeline_med_admin_details_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the shared details title is set again whenever this screen
        // comes back to the front.
        if (componentHost != null && getContext() != null) {
            componentHost.showMessage(getContext().getString(R.string.wp_happening_soon_details_view_title));
        }
    }

    /*
        Initializes fragment view
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A Bundle without an EncounterContext skips the organization check, just as
            // loadDetails itself checks for null.
            encounterContext = args.getParcelable(ENCOUNTER_CONTEXT_KEY);
            event = args.getParcelable(EVENT_KEY);
            // The branded background color is applied only when an organization is present;
            // otherwise the layout's background stays.
            if (encounterContext != null && encounterContext.getOrganization() != null) {
                view.setBackgroundColor(encounterContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }

        // The views are looked up before loadDetails runs, since the show and hide helpers rely on
        // these fields.
        loadingIndicator = view.findViewById(R.id.timeline_med_admin_details_loading_indicator);
        recyclerView = view.findViewById(R.id.timeline_med_admin_details_recyclerview);
        errorLabel = view.findViewById(R.id.timeline_med_admin_details_error_label);

        // The adapter is created before any details exist; they arrive later through
        // setEventDetails in showMedAdminDetails.
        MedAdminAdapter medAdminAdapter = new MedAdminAdapter(encounterContext, null, getContext(), event, this, componentHost, this);
        recyclerView.setAdapter(medAdminAdapter);

        loadDetails();
    }

    private void hideLoadingIndicator() {
        loadingIndicator.setVisibility(View.GONE);
    }

    private void hideErrorLabel() {
        errorLabel.setVisibility(View.GONE);
    }

    private void showErrorLabel() {
        errorLabel.setVisibility(View.VISIBLE);
        // The context can be gone when a late callback arrives; the label is then made visible
        // without new text.
        if (getContext() != null) {
            errorLabel.setText(getContext().getString(com.brivitra.patientengagement.core.R.string.wp_generic_servererror));
        }
    }

    private void showLoadingIndicator() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Load the details of the med admin event that need to be fetched asynchronously
     */
    private void loadDetails() {
        // The spinner is shown before the request; the success and failure paths below hide it.
        showLoadingIndicator();

        // The request needs the encounter's identifier, its identifier type and the event ID; if
        // any of the three inputs is null, no request is sent.
        if (encounterContext != null && event != null && encounterContext.getEncounter() != null) {
            String patID = encounterContext.getEncounter().getIdentifier();
            String patIDType = encounterContext.getEncounter().getIdentifierType();

            HappeningSoonWebServiceProvider.getService().getMedAdminEventDetails(encounterContext, patID, patIDType,event.getID()).setCompleteListener(new OnWebServiceCompleteListener<GetInpatientMedAdminEventDetailsResponse>() {
                @Override
                public void onWebServiceComplete(GetInpatientMedAdminEventDetailsResponse response) {
                    // A response without event details counts as a failure, but only while the
                    // fragment still has a context.
                    if (response != null && response.getEventDetails() != null) {
                        showMedAdminDetails(response);
                    } else if (getContext() != null) {
                        handleDetailsFailure();
                    }
                }
            }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException exception) {
                    // Service errors take the same failure path as an empty response.
                    handleDetailsFailure();
                }
            }).run();
        }
    }

    /**
     * Unlike the appointment fragment's factory, this returns the concrete class, so callers need
     * no cast.
     */
    public static MedAdminDetailsFragment newInstance(EncounterContext encounterContext, InpatientEvent event) {
        MedAdminDetailsFragment fragment = new MedAdminDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ENCOUNTER_CONTEXT_KEY, encounterContext);
        args.putParcelable(EVENT_KEY, event);
        fragment.setArguments(args);
        return fragment;
    }

    private void handleDetailsFailure() {
        hideLoadingIndicator();
        // The host decides whether to retry, with null passed as the exception; the error label is
        // shown only when the host declines.
        if (!componentHost.shouldRetryServiceError(null)) {
            showErrorLabel();
        }
    }

    private void showMedAdminDetails(@NonNull GetInpatientMedAdminEventDetailsResponse response) {
        // The spinner and any earlier error label are hidden after this block even when the
        // adapter is not a MedAdminAdapter.
        if (response != null) {
            InpatientMedAdminEventDetails details = response.getEventDetails();
            if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof MedAdminAdapter) {
                MedAdminAdapter adapter = (MedAdminAdapter)recyclerView.getAdapter();
                adapter.setEventDetails(details);
            }
        }
        hideLoadingIndicator();
        hideErrorLabel();
    }

    @Override
    public void onProviderSelected(InpatientEventDetailsProvider provider) {
        // ProviderClickListener callback that only forwards the provider to openCareTeam.
        openCareTeam(provider);
    }

    /**
     * Opens the care team of a specified provider
     * @param provider The provider to open the care team of
     */
    private void openCareTeam(InpatientEventDetailsProvider provider) {
        // Looked up at tap time from the shared registry; without a registered care team API, or
        // without a fragment from it, the tap does nothing.
        ICareTeamComponentAPI careTeamComponentAPI = ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
        if (careTeamComponentAPI != null) {
            Fragment careTeamFragment =  careTeamComponentAPI.getCareTeamFragment(encounterContext, provider.getProviderID(), provider.getName());
            if (careTeamFragment != null) {
                componentHost.pushFragment(careTeamFragment, NavigationType.INFORMATION_POPOVER);
            }
        }
    }
}

/*
 * Shows the details of one inpatient appointment or surgery event in a list and fetches the
 * remaining details from the web service once the view exists. newInstance packs the encounter
 * context and the event into the arguments Bundle. onViewCreated unpacks them, installs an
 * AppointmentDetailsAdapter that already holds the event, and calls loadDetails. A successful
 * response is handed to the adapter and the loading and error views are hidden. An empty response
 * or a service error goes through handleDetailsFailure, where the host decides on a retry before
 * the error label appears, and provider taps reach onProviderSelected, which opens the care team
 * screen.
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
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientAppointmentEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientSurgeryEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;

/**
 * A fragment shown when viewing details of an inpatient appointment event.
 *
 * Use the {@link AppointmentDetailsFragment#newInstance(EncounterContext, InpatientEvent)} to open.
 */
public class AppointmentDetailsFragment extends Fragment implements ProviderClickListener  {
    /**
     * Keys for the arguments Bundle written in newInstance and read back in onViewCreated; both
     * sides use these same constants, so the values round-trip.
     */
    private static final String ENCOUNTER_CONTEXT_KEY = ".happeningSoon.AppointmentDetailsFragment#EncounterContext";
    private static final String EVENT_KEY = ".happeningSoon.AppointmentDetailsFragment#Event";

    /**
     * Event and encounter context are read from the arguments on every view creation, so they are
     * set again when the fragment is re-created.
     */
    private InpatientEvent event;
    private View loadingIndicator;
    private TextView errorLabel;
    private EncounterContext encounterContext;
    private RecyclerView recyclerView;
    /**
     * Set in onAttach from the hosting activity and used for the screen title, retry decisions and
     * pushing the care team fragment.
     */
    private IComponentHost componentHost;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach time keeps later code simple: handleDetailsFailure and openCareTeam
        // call the host without a null check.
        if (!(context instanceof IComponentHost)) {
            throw new IllegalStateException("AppointmentDetailsFragment requires a component host");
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
        return inflater.inflate(R.layout.timeline_appointment_details_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the details title is set again whenever
        // this screen returns to the front.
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
            encounterContext = args.getParcelable(ENCOUNTER_CONTEXT_KEY);
            event = args.getParcelable(EVENT_KEY);
            if (encounterContext.getOrganization() != null) {
                // The organization's branded background color is applied only when the context
                // carries an organization; otherwise the layout's own background stays.
                view.setBackgroundColor(encounterContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }
        // These lookups must happen before loadDetails, because the show and hide helpers below
        // work on these fields.
        loadingIndicator = view.findViewById(R.id.timeline_event_details_loading_indicator);
        errorLabel = (TextView)view.findViewById(R.id.timeline_event_details_error_label);

        recyclerView = view.findViewById(R.id.wp_appointment_details_recyclerview);
        // The adapter gets the event now and receives the fetched details later through
        // setAppointmentDetails or setSurgeryDetails.
        AppointmentDetailsAdapter appointmentDetailsAdapter = new AppointmentDetailsAdapter(encounterContext, getContext(), event, this, componentHost, this);
        recyclerView.setAdapter(appointmentDetailsAdapter);
        loadDetails();
    }

    private void hideLoadingIndicator() {
        loadingIndicator.setVisibility(View.GONE);
    }

    private void hideErrorLabel() {
        errorLabel.setVisibility(View.GONE);
    }

    /**
     * Success path: both the spinner and any error label left from an earlier failure are hidden.
     */
    private void showDetails() {
        hideLoadingIndicator();
        hideErrorLabel();
    }

    private void showErrorLabel() {
        errorLabel.setVisibility(View.VISIBLE);
        // getContext() is null once the fragment is detached, which can happen before a late web
        // service callback runs; the label is then made visible without new text.
        if (getContext() != null) {
            errorLabel.setText(getContext().getString(com.brivitra.patientengagement.core.R.string.wp_generic_servererror));
        }
    }

    private void showLoadingIndicator() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Load the details of the appointment that need to be fetched asynchronously
     */
    private void loadDetails() {
        // The spinner is shown first; the branches below hide it again through showDetails or
        // handleDetailsFailure.
        showLoadingIndicator();
        if (encounterContext.getEncounter() != null && event != null) {
            // The encounter's identifier and identifier type name the patient to the service,
            // alongside the event ID.
            String patID = encounterContext.getEncounter().getIdentifier();
            String patIDType = encounterContext.getEncounter().getIdentifierType();
            // Event types other than the three cases listed fall through the switch and send no
            // request.
            switch (event.getType()) {
                case APPOINTMENT:
                    HappeningSoonWebServiceProvider.getService().getAppointmentEventDetails(encounterContext, patID, patIDType, event.getID()).setCompleteListener(new OnWebServiceCompleteListener<GetInpatientAppointmentEventDetailsResponse>() {
                        @Override
                        public void onWebServiceComplete(GetInpatientAppointmentEventDetailsResponse response) {
                            // A response without event details is treated as a failure, but only
                            // while the fragment still has a context.
                            if (response != null && response.getEventDetails() != null) {
                                showAppointmentDetails(response);
                            } else if (getContext() != null) {
                                handleDetailsFailure();
                            }
                        }
                    }).setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException exception) {
                            // Errors reported by the service take the same failure path as an
                            // empty response.
                            handleDetailsFailure();
                        }
                    }).run();
                    break;
                case HOV_APPOINTMENT:
                    // No request is made for HOV appointments; the spinner and error label are
                    // simply hidden.
                    showHovAppointment();
                    break;
                case SURGERY:
                    // Same flow as the appointment branch, but it calls the surgery endpoint and
                    // passes the response to setSurgeryDetails.
                    HappeningSoonWebServiceProvider.getService().getSurgeryEventDetails(encounterContext, patID, patIDType, event.getID()).setCompleteListener(new OnWebServiceCompleteListener<GetInpatientSurgeryEventDetailsResponse>() {
                        @Override
                        public void onWebServiceComplete(GetInpatientSurgeryEventDetailsResponse response) {
                            if (response != null && response.getEventDetails() != null) {
                                showSurgeryDetails(response);
                            } else if (getContext() != null) {
                                handleDetailsFailure();
                            }
                        }
                    }).setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException exception) {
                            handleDetailsFailure();
                        }
                    }).run();
                    break;
            }
        }
    }

    /**
     * Both values go into the arguments Bundle so the system can re-create the fragment with them;
     * the declared return type is Fragment, so callers must cast to reach this class.
     */
    public static Fragment newInstance(EncounterContext encounterContext, InpatientEvent event) {
        AppointmentDetailsFragment fragment = new AppointmentDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ENCOUNTER_CONTEXT_KEY, encounterContext);
        args.putParcelable(EVENT_KEY, event);
        fragment.setArguments(args);
        return fragment;
    }

    private void handleDetailsFailure() {
        hideLoadingIndicator();
        // The host decides whether the failed call will be retried, and null is passed, so no
        // exception detail reaches that decision. The error label appears only when the host
        // declines the retry.
        if (!componentHost.shouldRetryServiceError(null)) {
            showErrorLabel();
        }
    }

    private void showHovAppointment() {
        // Do nothing but show details
        showDetails();
    }

    private void showAppointmentDetails(@NonNull GetInpatientAppointmentEventDetailsResponse response) {
        // The details go to the adapter installed in onViewCreated; if another adapter type were
        // set, the details would be dropped but the views would still switch to the loaded state.
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof AppointmentDetailsAdapter) {
            AppointmentDetailsAdapter adapter = (AppointmentDetailsAdapter)recyclerView.getAdapter();
            adapter.setAppointmentDetails(response.getEventDetails());
        }
        showDetails();
    }
    private void showSurgeryDetails(@NonNull GetInpatientSurgeryEventDetailsResponse response) {
        // Mirrors showAppointmentDetails for surgery responses, using setSurgeryDetails instead.
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof AppointmentDetailsAdapter) {
            AppointmentDetailsAdapter adapter = (AppointmentDetailsAdapter)recyclerView.getAdapter();
            adapter.setSurgeryDetails(response.getEventDetails());
        }
        showDetails();
    }

    @Override
    public void onProviderSelected(InpatientEventDetailsProvider provider) {
        // ProviderClickListener callback; it only forwards the provider to openCareTeam.
        openCareTeam(provider);
    }

    /**
     * Opens the care team of a specified provider
     * @param provider The provider to open the care team of
     */
    private void openCareTeam(InpatientEventDetailsProvider provider) {
        // The care team API is looked up from the shared registry at tap time. If no care team
        // component is registered, or it returns no fragment, the tap does nothing.
        ICareTeamComponentAPI careTeamComponentAPI = ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
        if (careTeamComponentAPI != null) {
            Fragment careTeamFragment =  careTeamComponentAPI.getCareTeamFragment(encounterContext, provider.getProviderID(), provider.getName());
            if (careTeamFragment != null) {
                // The care team screen is pushed through the host with the INFORMATION_POPOVER
                // navigation type.
                componentHost.pushFragment(careTeamFragment, NavigationType.INFORMATION_POPOVER);
            }
        }
    }
}

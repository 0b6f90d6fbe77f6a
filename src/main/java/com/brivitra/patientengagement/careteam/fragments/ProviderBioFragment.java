/*
 * Shows one provider's bio in a RecyclerView through ProviderBioAdapter, either from details
 * handed in or by fetching them from the care team web service. A factory packs the encounter
 * context, details, provider ID, name and featured flag into arguments. onCreate unpacks them,
 * prefers details from saved state and resolves the component host. onCreateView builds the
 * adapter, and onViewCreated then binds the known details or starts the fetch. Results go through
 * setProviderDetails and failures through showError, and onSaveInstanceState keeps fetched details
 * so a recreated fragment does not fetch again.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.ICareTeamWebServiceAPI;
import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.CareTeamWebServices;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.careteam.viewadapters.ProviderBioAdapter;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * Fragment for showing the detail of a provider.
 */
public class ProviderBioFragment extends Fragment {
    /**
     * Bundle keys for the arguments; KEY_PROVIDER is also used for the saved instance state, so
     * saved details and argument details share one key.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_PROVIDER = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_PROVIDER";
    private static final String KEY_PROVIDER_ID = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_PROVIDER_ID";
    private static final String KEY_PROVIDER_NAME = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_PROVIDER_NAME";
    private static final String KEY_IS_FEATURED = "com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment.KEY_IS_FEATURED";

    /**
     * Only created when an encounter context is present at view creation, so it may stay null and
     * every use is guarded.
     */
    private ProviderBioAdapter adapter;
    private View loadingView;

    private EncounterContext encounterContext;
    /**
     * Non-null means nothing needs fetching. It comes from saved state, then the arguments, then
     * the service response, in that order of precedence.
     */
    private EncounterSpecificProviderBioDetails providerDetails;
    private String providerId;
    private String providerName;
    /**
     * Passed to the adapter with the details on every bind.
     */
    private boolean featured; // true if provider is featured

    /**
     * Resolved in onCreate, which throws if none is found. Used for the title and for deciding
     * whether a service error is handled by the host instead of a toast.
     */
    private IComponentHost componentHost;

    /**
     * Shared end point for cached details and for both service callbacks. It fills the adapter,
     * hides the spinner and refreshes the title. A callback that arrives while the fragment has no
     * context still stores the details, but skips the adapter.
     */
    private void setProviderDetails(EncounterSpecificProviderBioDetails provider) {
        this.providerDetails = provider;
        if(adapter != null && this.getContext() != null) {
            adapter.setDetails(this.getContext(), provider, featured);
        }
        if(loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        updateTitle();
    }

    /**
     * The loaded details' name wins over the argument name. The host shows the title when present
     * and the fragment is attached, otherwise the activity title is set. If neither name is
     * available the title is left unchanged.
     */
    private void updateTitle() {
        if(componentHost != null && this.getContext() != null) {
            if (this.providerDetails != null) {
                componentHost.showMessage(this.providerDetails.getName());
            } else if(!StringUtils.isBlank(providerName)) {
                componentHost.showMessage(providerName);
            }
        }
        else if(this.getActivity() != null){
            if (this.providerDetails != null) {
                this.getActivity().setTitle(this.providerDetails.getName());
            } else if(!StringUtils.isBlank(providerName)) {
                this.getActivity().setTitle(providerName);
            }
        }
    }

    /**
     * Reports an web service related error.
     * @param e The exception that contains the information about error.
     */
    private void showError(WebServiceFailedException e) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // A true result means the host takes over the error (for example by retrying), so no toast
        // is shown.
        if (componentHost != null && componentHost.shouldRetryServiceError(e)) {
            return;
        } else {
            Toast.makeText(this.getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Look up the view hierarchy from the view to find the first component host.
     */
    private IComponentHost findComponentHost() {
        // The parent fragment is checked before the context, so a host fragment nesting this one
        // takes precedence over a host activity.
        IComponentHost componentHost = null;
        if (getParentFragment() instanceof IComponentHost) {
            componentHost = (IComponentHost)getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            componentHost = (IComponentHost)getContext();
        }
        return componentHost;
    }

    /**
     * Creates the new instance of the provider bio fragment.
     * @param encounterContext The encounter context.
     * @param provider The provider specific details that is being shown.
     * @return the new intance of the bio fragment.
     */
    public static ProviderBioFragment newInstance(EncounterContext encounterContext, EncounterSpecificProviderBioDetails provider, boolean isFeature) {
        // provider must be non-null, since its ID and name are read into the arguments. The full
        // details are stored, so onViewCreated binds them without a fetch.
        ProviderBioFragment fragment = new ProviderBioFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putParcelable(KEY_PROVIDER, provider);
        args.putString(KEY_PROVIDER_ID, provider.getProviderID());
        args.putString(KEY_PROVIDER_NAME, provider.getName());
        args.putBoolean(KEY_IS_FEATURED, isFeature);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the new instance of the provider bio fragment.
     * @param encounterContext The encounter context.
     * @param providerId The provider ID for the provider that is being shown.
     * @param providerName The provider name for the provider that is being shown.
     * @return the new intance of the bio fragment.
     */
    public static ProviderBioFragment newInstanceById(EncounterContext encounterContext, String providerId, String providerName, boolean isFeature) {
        ProviderBioFragment fragment = new ProviderBioFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        // A null is stored on purpose so that onCreate's containsKey(KEY_PROVIDER) check passes
        // and the fields are still read; the null details then lead onViewCreated to fetch by ID.
        args.putParcelable(KEY_PROVIDER, null);
        args.putString(KEY_PROVIDER_ID, providerId);
        args.putString(KEY_PROVIDER_NAME, providerName);
        args.putBoolean(KEY_IS_FEATURED, isFeature);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebinds only the first row so it can lay itself out for the new configuration.
        super.onConfigurationChanged(newConfig);
        if (adapter != null) {
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Details restored here are kept in preference to those in the arguments, so a fetched
        // response survives recreation.
        if(savedInstanceState != null) {
            providerDetails = savedInstanceState.getParcelable(KEY_PROVIDER);
        }
        // Both factories write all three keys. If any is missing, every field stays at its default
        // and onViewCreated ends in the generic error.
        if(getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT) && getArguments().containsKey(KEY_PROVIDER) && getArguments().containsKey(KEY_PROVIDER_ID)) {
            encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
            providerId = getArguments().getString(KEY_PROVIDER_ID);
            providerName = getArguments().getString(KEY_PROVIDER_NAME);
            featured = getArguments().getBoolean(KEY_IS_FEATURED);
            if(providerDetails == null) {
                providerDetails = getArguments().getParcelable(KEY_PROVIDER);
            }
        }

        // Throws when neither the parent fragment nor the context implements IComponentHost.
        if (findComponentHost() == null) {
            throw new IllegalStateException("MyChartNowActivityFragment requires a component host");
        } else {
            componentHost = findComponentHost();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_careteam_providerbio_fragment, container, false);
        loadingView = view.findViewById(R.id.wp_careteam_providerbio_loadingview);

        // Without an encounter context no adapter is attached, and setProviderDetails then only
        // hides the spinner and sets the title.
        if(encounterContext != null) {
            adapter = new ProviderBioAdapter(encounterContext);
            RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.wp_careteam_providerbio_recyclerview);
            recyclerView.setAdapter(adapter);
        }
        // Sets the title from the argument name right away, before any fetch finishes.
        if(!StringUtils.isBlank(providerName)) {
            updateTitle();
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null when the fetch has not finished, and a restored null leads to a new
        // fetch.
        outState.putParcelable(KEY_PROVIDER, this.providerDetails);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Three cases: known details are bound directly; an encounter plus a non-blank provider ID
        // show the spinner and fetch; anything else reports the generic error.
        if(providerDetails != null) {
            setProviderDetails(providerDetails);
        }
        else if(encounterContext != null && encounterContext.getEncounter() != null && !StringUtils.isBlank(providerId)){
            if(loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            // Use the 2019 service when the organization supports it, otherwise the 2018 one
            if (encounterContext.getOrganization() != null && encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.TREATMENT_TEAM_2019)) {
                // The request takes the encounter's identifier and identifier type plus the
                // provider ID. A null response or a response without a provider is reported as an
                // unknown error, the same as a transport failure.
                CareTeamWebServices.getWebServiceAPI().getEncounterProviderBioDetails2019(encounterContext, encounterContext.getEncounter().getIdentifier(), encounterContext.getEncounter().getIdentifierType(), providerId)
                    .setCompleteListener(new OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetEncounterSpecificProviderBioResponse>() {
                    @Override
                    public void onWebServiceComplete(ICareTeamWebServiceAPI.GetEncounterSpecificProviderBioResponse response) {
                        if(response != null && response.getProvider() != null) {
                            setProviderDetails(response.getProvider());
                        }
                        else {
                            showError(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, this.getClass().getName()));
                        }
                    }
                }).setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException ex) {
                        showError(ex);
                    }
                }).run();
            } else {
                // Handles results exactly like the 2019 branch above.
                CareTeamWebServices.getWebServiceAPI().getEncounterProviderBioDetails2018(encounterContext, encounterContext.getEncounter().getIdentifier(), encounterContext.getEncounter().getIdentifierType(), providerId)
                    .setCompleteListener(new OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetEncounterSpecificProviderBioResponse>() {
                    @Override
                    public void onWebServiceComplete(ICareTeamWebServiceAPI.GetEncounterSpecificProviderBioResponse response) {
                        if(response != null && response.getProvider() != null) {
                            setProviderDetails(response.getProvider());
                        }
                        else {
                            showError(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, this.getClass().getName()));
                        }
                    }
                }).setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException ex) {
                        showError(ex);
                    }
                }).run();
            }
        } else {
            // Nothing cached and not enough data to fetch, so the user gets the generic error
            // (unless the host handles it).
            showError(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, this.getClass().getName()));
        }
    }
}

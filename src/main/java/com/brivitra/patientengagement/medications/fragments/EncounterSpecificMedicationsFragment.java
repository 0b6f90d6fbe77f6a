/*
 * Shows the medications for one encounter, loading them from the encounter-specific medications
 * service once the view is created. onCreate reads the encounter context from the arguments.
 * onCreateView inflates the layout and sets up the list adapter and theme colors only when the
 * context has an organization, and onViewCreated then shows the loading view and starts the
 * request. The completion listener hides loading and routes the response to showResponse, which
 * toggles the filter note and either shows an empty message or hands the data to the adapter; the
 * error listener hides loading and may show a toast.
 */
package com.brivitra.patientengagement.medications.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.medications.EncounterSpecificMedicationsServiceProvider;
import com.brivitra.patientengagement.medications.R;
import com.brivitra.patientengagement.medications.models.service.GetEncounterSpecificMedicationsResponse;
import com.brivitra.patientengagement.medications.viewadapters.EncounterSpecificMedicationsRecyclerViewAdapter;

import java.util.HashMap;
import java.util.Map;

public class EncounterSpecificMedicationsFragment extends Fragment {
    /**
     * Argument key under which newInstance stores the encounter context and onCreate reads it
     * back.
     */
    private final static String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.medications.fragments.EncounterSpecificMedicationsFragment.KEY_ENCOUNTER_CONTEXT";

    private RecyclerView recyclerView;
    private TextView emptyListTextView;
    private View loadingView;
    private ConstraintLayout inpatientWarningView;
    private TextView careTeamTextView;
    private ConstraintLayout filterInfoView;

    /**
     * Set once in onCreate from the arguments and may be null, in which case no request is made.
     */
    private EncounterContext encounterContext;
    /**
     * Created in setUpRecyclerView with an empty response. It stays null when onCreateView finds
     * no organization, and showMedications then does nothing.
     */
    private EncounterSpecificMedicationsRecyclerViewAdapter adapter;

    /**
     * Prefers a parent fragment acting as host, then the Android context, and returns null when
     * neither implements IComponentHost; the adapter receives this host.
     */
    private IComponentHost getComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            return ((IComponentHost) getParentFragment());
        } else if (getContext() instanceof IComponentHost) {
            return ((IComponentHost) getContext());
        }

        return null;
    }

    /**
     * Returns null when there are no arguments or the key is absent, so a fragment built without
     * newInstance has no encounter context.
     */
    private EncounterContext getEncounterContextArgument() {
        EncounterContext encounterContext = null;

        if (getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {
            encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }

        return encounterContext;
    }

    private void loadEncounterSpecificMedications(EncounterContext encounterContext, OnWebServiceCompleteListener onCompleteListener, OnWebServiceErrorListener onErrorListener) {
        // Without an encounter no request starts and neither listener runs, so the loading view
        // shown by onViewCreated stays visible.
        if (encounterContext == null || encounterContext.getEncounter() == null) {
            return;
        }

        // The encounter identifier and UCI are sent as request parameters on the service built
        // from the context, and run starts the call that reports to the given listeners.
        EncounterSpecificMedicationsServiceProvider.getInstance()
                .createService(encounterContext)
                .putParameter("NowEncounterCSN", encounterContext.getEncounter().getIdentifier())
                .putParameter("NowEncounterUCI", encounterContext.getEncounter().getUci())
                .setCompleteListener(onCompleteListener)
                .setErrorListener(onErrorListener)
                .run();
    }

    /**
     * Banner text prefers an organization custom string and falls back to a bundled resource
     * string whenever the custom one is blank.
     */
    private String getAdmissionBannerText() {
        if(encounterContext == null) {
            return "";
        }
        IPEOrganization organization = encounterContext.getOrganization();
        String bannerText = "";
        // Proxy viewers get text naming the patient: the nickname fills the PatientNickname
        // placeholder in the custom string and the format argument of the fallback resource
        // string.
        if(encounterContext.isPatientProxy() && encounterContext.getPatient() != null) {
            if(organization != null) {
                Map<String, String> stringReplacementMap = new HashMap<>();
                stringReplacementMap.put("PatientNickname", encounterContext.getPatient().getNickname());
                bannerText = organization.getCustomString(getContext(), IPEOrganization.OrganizationCustomString.MEDICATIONS_HOSPITAL_ADMISSION_BANNER_PROXY_TEXT, stringReplacementMap);
            }

            if(StringUtils.isBlank(bannerText)) {
                bannerText = getString(R.string.wp_medications_encounterspecific_administer_warning_label_proxy, encounterContext.getPatient().getNickname());
            }
        } else {
            if(organization != null) {
                bannerText = organization.getCustomString(getContext(), IPEOrganization.OrganizationCustomString.MEDICATIONS_HOSPITAL_ADMISSION_BANNER_TEXT);
            }

            if(StringUtils.isBlank(bannerText)) {
                bannerText = getString(R.string.wp_medications_encounterspecific_administer_warning_label);
            }
        }

        return bannerText;
    }

    /**
     * Does nothing when the encounter context or the Android context is missing, which also skips
     * view updates once the fragment is detached.
     */
    private void showResponse(GetEncounterSpecificMedicationsResponse response, EncounterContext encounterContext) {
        if (encounterContext == null || getContext() == null) {
            return;
        }

        // The filter note is shown only for a non-null response that flags a possible filter, and
        // a null response hides it.
        if (response != null && response.getPossibleFilter()) {
            filterInfoView.setVisibility(View.VISIBLE);
        } else {
            filterInfoView.setVisibility(View.GONE);
        }

        // An empty message replaces the list when the response is null or reports no medications
        // at all, given ones included. The recycler view then stays hidden as set in onCreateView.
        if (response == null || !response.hasAnyMedicationsIncludingGiven()) {
            if(encounterContext.isPatientProxy() && encounterContext.getPatient() != null) {
                emptyListTextView.setText(getString(R.string.wp_medications_encounterspecific_no_meds_label_proxy, encounterContext.getPatient().getNickname()));
            } else {
                emptyListTextView.setText(getString(R.string.wp_medications_encounterspecific_no_meds_label));
            }

            emptyListTextView.setVisibility(View.VISIBLE);
            return;
        }

        emptyListTextView.setVisibility(View.GONE);

        showMedications(response);
    }

    /**
     * The encounter context travels in the arguments bundle as a parcelable so onCreate can read
     * it back.
     */
    public static EncounterSpecificMedicationsFragment newInstance(EncounterContext encounterContext) {
        EncounterSpecificMedicationsFragment fragment = new EncounterSpecificMedicationsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only called with a non-null response, after showResponse's empty check. The existing adapter
     * is refreshed in place with notifyDataSetChanged rather than replaced.
     */
    private void showMedications(GetEncounterSpecificMedicationsResponse response) {
        if (adapter != null && getContext() != null) {
            adapter.applyResponse(getContext(), response);
            adapter.notifyDataSetChanged();

            // The inpatient warning banner appears only when hasAnyMedications is true. A response
            // whose medications count only under hasAnyMedicationsIncludingGiven shows the list
            // without the banner and with its padding cleared.
            if (response.hasAnyMedications()) {
                careTeamTextView.setText(getAdmissionBannerText());
                inpatientWarningView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setPadding(0, 0, 0, 0);
            }

            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns before creating the adapter when the fragment has no Android context, which leaves
     * showMedications inert.
     */
    private void setUpRecyclerView(IPETheme theme) {
        if (getContext() == null) {
            return;
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Starts from an empty response so the list can attach before data arrives, and
        // applyResponse fills it later.
        adapter = new EncounterSpecificMedicationsRecyclerViewAdapter(
                getContext(), encounterContext, new GetEncounterSpecificMedicationsResponse(), getComponentHost(), this
        );

        recyclerView.setAdapter(adapter);

        if (theme != null) {
            recyclerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    private void showGenericErrorAlert() {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here so the context is ready for onCreateView and onViewCreated, which run after
        // onCreate.
        encounterContext = getEncounterContextArgument();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_med_encounterspecific_list_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.wp_recyclerview);
        // The list starts hidden and becomes visible only in showMedications.
        recyclerView.setVisibility(View.GONE);
        emptyListTextView = (TextView) view.findViewById(R.id.wp_emptylist_textview);
        loadingView = (View) view.findViewById(R.id.wp_loadingview);
        inpatientWarningView = (ConstraintLayout) view.findViewById(R.id.wp_warningview_inpatientmeds);
        careTeamTextView = (TextView) view.findViewById(R.id.wp_warningview_careteam);
        filterInfoView = (ConstraintLayout) view.findViewById(R.id.wp_infoview_filter);

        // Without an organization, neither the adapter nor the theme colors are set up.
        if (encounterContext != null && encounterContext.getOrganization() != null) {
            IPETheme theme = encounterContext.getOrganization().getTheme();

            // Passes a theme that may be null; the calls below apply colors only when it is set.
            setUpRecyclerView(theme);

            if (theme != null) {
                view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
                inpatientWarningView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
                filterInfoView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR));
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The loading view is shown before the request and hidden by whichever listener runs.
        loadingView.setVisibility(View.VISIBLE);

        loadEncounterSpecificMedications(encounterContext, new OnWebServiceCompleteListener<GetEncounterSpecificMedicationsResponse>() {
            @Override
            public void onWebServiceComplete(final GetEncounterSpecificMedicationsResponse response) {
                loadingView.setVisibility(View.GONE);
                showResponse(response, encounterContext);
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                loadingView.setVisibility(View.GONE);

                // The toast is skipped only when the Android context is a component host that asks
                // to retry this error. A parent fragment host is not consulted here.
                if (!(getContext() instanceof IComponentHost) || !((IComponentHost) getContext()).shouldRetryServiceError(ex)) {
                    showGenericErrorAlert();
                }
            }
        });
    }
}

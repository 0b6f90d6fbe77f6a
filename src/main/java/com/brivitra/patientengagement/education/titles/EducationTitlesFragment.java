/*
 * Shows the education titles assigned to either an encounter or a patient, and opens a book screen
 * when one is tapped. The factory methods store one context and the book's activity title in the
 * arguments, and onCreate reads them back. onCreateView inflates the list and subscribes to an
 * activity-scoped EducationTitlesViewModel. Loaded lists arrive through onChanged and showTitles,
 * which replace the loading view with either the list or an empty message. Navigation, titles and
 * retry decisions go through the IComponentHost that the hosting activity must implement, and the
 * fragment holds it from attach to detach.
 */
package com.brivitra.patientengagement.education.titles;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.book.EducationBookFragment;
import com.brivitra.patientengagement.education.models.EducationTitle;
import com.brivitra.patientengagement.education.models.EducationTitlesList;

public class EducationTitlesFragment extends Fragment implements EducationTitlesRecyclerViewAdapter.TitleClickListener, Observer, EducationTitlesViewModel.TitlesErrorListener {

    /**
     * Argument keys; a fragment built by either factory method has only one of the two context
     * keys set.
     */
    private static final String KEY_PATIENT_CONTEXT = "EducationTitlesFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = "EducationTitlesFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_ACTIVITY_TITLE = "EducationTitlesFragment.KEY_ACTIVITY_TITLE";

    private EducationTitlesRecyclerViewAdapter m_adapter;
    private RecyclerView m_recyclerView;
    private TextView m_emptyListView;
    private View m_loadingView;
    private PatientContext m_patientContext;
    private EncounterContext m_encounterContext;
    private String m_activityTitle;
    private IComponentHost m_componentHost;

    /**
     * Creates an instance bound to a patient. activityTitleForBook becomes this screen's title and
     * is also passed to any book opened from it.
     */
    public static EducationTitlesFragment newPatientInstance(PatientContext patientContext, String activityTitleForBook) {
        EducationTitlesFragment fragment = new EducationTitlesFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putString(KEY_ACTIVITY_TITLE, activityTitleForBook);
        fragment.setArguments(args);
        return fragment;
    }

    public static EducationTitlesFragment newEncounterInstance(EncounterContext encounterContext, String activityTitleForBook) {
        EducationTitlesFragment fragment = new EducationTitlesFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putString(KEY_ACTIVITY_TITLE, activityTitleForBook);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws a RuntimeException if the hosting context is not an IComponentHost, since clicks
        // and title updates are routed through it.
        if (context instanceof IComponentHost) {
            m_componentHost = (IComponentHost) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Either context may come back null; wherever both are present, the encounter context
        // takes precedence.
        if (getArguments() != null) {
            m_patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
            m_encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
            m_activityTitle = getArguments().getString(KEY_ACTIVITY_TITLE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_education_titles_fragment, container, false);


        IPETheme theme = getOrganizationTheme();

        // Without an organization theme the layout keeps its own background, but the adapter still
        // receives the null theme.
        if (theme != null) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        m_recyclerView = view.findViewById(R.id.wp_education_titles_recyclerview);

        m_adapter = new EducationTitlesRecyclerViewAdapter(this, theme);

        m_recyclerView.setAdapter(m_adapter);
        // The list stays hidden and the spinner visible until showTitles decides whether to reveal
        // the list or the empty message.
        m_recyclerView.setVisibility(View.GONE);
        m_recyclerView.setHasFixedSize(true);

        m_emptyListView = view.findViewById(R.id.wp_education_titles_emptylist_textview);
        m_loadingView = view.findViewById(R.id.wp_education_titles_loading);
        m_loadingView.setVisibility(View.VISIBLE);

        // Observing from here ties the subscription to the view's lifecycle, so updates stop when
        // the view is destroyed.
        observeTitles();

        return view;
    }

    @Override
    public void onTitleClicked(EducationTitle title) {
        Fragment fragmentForClickedTitle = null;

        if (m_encounterContext != null) {
            fragmentForClickedTitle = EducationBookFragment.newInstance(title, m_encounterContext, m_activityTitle);
        }
        else if (m_patientContext != null) {
            fragmentForClickedTitle = EducationBookFragment.newInstanceForPatient(title, m_patientContext, m_activityTitle);
        }

        if (fragmentForClickedTitle != null) {
            m_componentHost.pushFragment(fragmentForClickedTitle, NavigationType.DRILLDOWN);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // With the reference cleared, onWebServiceFailed and updateActivityTitle skip the host
        // once the fragment is detached.
        m_componentHost = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the screen title each time this screen returns to the foreground.
        updateActivityTitle();
    }

    @Override
    public void onWebServiceFailed(@Nullable WebServiceFailedException e) {
        // The host is asked first, and no toast is shown if it handles the error as a retry. A
        // null exception comes from the view model when a response arrives for a context that has
        // no LiveData entry.
        boolean erroHandled = m_componentHost != null && m_componentHost.shouldRetryServiceError(e);
        if (!erroHandled && getActivity() != null) {
            Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    private void observeTitles() {
        // Without an activity there is no scope for the shared view model, so nothing is loaded
        // and the spinner stays visible.
        if (getActivity() == null) {
            return;
        }
        // Because the view model is scoped to the activity, fetched lists survive fragment
        // re-creation, and an equal context reuses the cached LiveData instead of sending a new
        // request.
        EducationTitlesViewModel viewModel = new ViewModelProvider(getActivity())
                .get(EducationTitlesViewModel.class);

        // The view model has a single error listener slot, so the fragment that called this most
        // recently receives all failures.
        viewModel.setErrorListener(this);
        LiveData<EducationTitlesList> titlesLiveData = null;

        if (m_encounterContext != null) {
            titlesLiveData = viewModel.getEncounterTitles(m_encounterContext);
        } else if (m_patientContext != null) {
            titlesLiveData = viewModel.getPatientTitles(m_patientContext);
        }

        if (titlesLiveData != null) {
            titlesLiveData.observe(getViewLifecycleOwner(), this);
            // A list cached from an earlier load is shown during view creation instead of waiting
            // for the observer.
            if (titlesLiveData.getValue() != null) {
                showTitles(titlesLiveData.getValue());
            }
        }
    }

    @Override
    public void onChanged(Object o) {
        EducationTitlesList titlesList = (EducationTitlesList) o;
        onTitlesLoaded(titlesList);
    }

    public void onTitlesLoaded(EducationTitlesList titles) {
        if (titles != null) {
            showTitles(titles);
        }
    }

    private void showTitles(EducationTitlesList titles) {
        if (m_adapter != null) {
            // If two contexts are provided (encounter & patient) then the titles associated with the patient are ignored.
            boolean isInEncounterContext = m_encounterContext != null;
            m_adapter.setTitles(titles.getTitles(), isInEncounterContext);
        }

        // Any delivered list, even an empty one, ends the loading state.
        if (m_loadingView != null) {
            m_loadingView.setVisibility(View.GONE);
        }

        if (m_emptyListView != null && m_recyclerView != null) {
            // Visibility changes only when both views exist; a null or zero-size title list counts
            // as empty.
            if (titles.getTitles() == null || titles.getTitles().size() == 0) {
                m_emptyListView.setVisibility(View.VISIBLE);
                m_recyclerView.setVisibility(View.GONE);
            } else {
                m_emptyListView.setVisibility(View.GONE);
                m_recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateActivityTitle() {
        // Falls back to setting the activity title only when no host is attached.
        if (m_componentHost != null) {
            m_componentHost.showMessage(m_activityTitle);
        } else if (getActivity() != null) {
            getActivity().setTitle(m_activityTitle);
        }
    }

    private IPETheme getOrganizationTheme() {
        IPETheme theme = null;
        // Returns null when the session has no organization context or that context has no
        // organization, and the default styling is then used.
        OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();
        if (organizationContext != null) {
            if (organizationContext.getOrganization() != null) {
                theme = organizationContext.getOrganization().getTheme();
            }
        }

        return theme;
    }
}

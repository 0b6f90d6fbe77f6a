/*
 * Shows the problems for one encounter. newInstance puts the encounter context in the arguments,
 * onCreate reads it back, onCreateView builds a themed, hidden list with an empty adapter, and
 * onViewCreated starts the web service load. On success the loading view is hidden, and either the
 * empty message is shown or the adapter is filled and the list revealed. On failure the loading
 * view is hidden and a toast is shown unless the context, as a component host, retries. The views
 * and adapter are fields set in onCreateView, so the callbacks rely on it having run first.
 */
package com.brivitra.patientengagement.problemlist.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.problemlist.ProblemListWebServiceProvider;
import com.brivitra.patientengagement.problemlist.R;
import com.brivitra.patientengagement.problemlist.models.EncounterSpecificProblemArray;
import com.brivitra.patientengagement.problemlist.viewadapters.EncounterSpecificProblemListRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Displays encounter specific problem list info to the user.
 *
 *
 */
public class EncounterSpecificProblemListFragment extends Fragment {

    /**
     * newInstance writes this argument key and getEncounterContextArgument reads it, so both must
     * use this same key.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.problemlist.encounterspecific.EncounterSpecificProblemListFragment.KEY_ENCOUNTER_CONTEXT";
    private EncounterContext encounterContext;
    private RecyclerView recyclerView;
    private EncounterSpecificProblemListRecyclerViewAdapter adapter;
    private View emptyListView;
    private View loadingView;

    /**
     * Static method for constructing the Fragment.
     * @param encounterContext The EncounterContext for which to display encounter specific problem list info.
     * @return The EncounterSpecificProblemListFragment.
     */
    public static EncounterSpecificProblemListFragment newInstance(EncounterContext encounterContext) {
        EncounterSpecificProblemListFragment fragment = new EncounterSpecificProblemListFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A parent fragment that is a host is preferred over the context, so a nested fragment reports
     * to its parent; the result is null when neither is a host.
     */
    private IComponentHost getComponentHost()
    {
        if(getParentFragment() instanceof IComponentHost)
        {
            return (IComponentHost)getParentFragment();
        }

        else if(getContext() instanceof IComponentHost)
        {
            return (IComponentHost)getContext();
        }

        return null;
    }

    private EncounterContext getEncounterContextArgument()
    {
        // Missing arguments or a missing key give null, which later makes loadProblems skip the
        // request and the theming steps skip.
        if(getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT))
        {
            return getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }

        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        encounterContext = getEncounterContextArgument();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_problemlist_encounterspecificproblem_fragment, container, false);
        IPETheme theme = null;
        // Theming is applied only when there is an organization; otherwise theme stays null and
        // the adapter and list get no branded colors.
        if(encounterContext != null && encounterContext.getOrganization() != null)
        {
            theme = encounterContext.getOrganization().getTheme();
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        recyclerView = rootView.findViewById(R.id.wp_problemlist_recyclerview);
        // The list stays hidden until problems arrive, so the loading view shows alone;
        // updateAdapter makes it visible.
        recyclerView.setVisibility(View.GONE);
        // This call must come after the findViewById above, because setupRecyclerView uses the
        // recyclerView field.
        setupRecyclerView(theme);

        emptyListView = rootView.findViewById(R.id.wp_problemlist_emptylist_textview);
        loadingView = rootView.findViewById(R.id.wp_problemlist_encounterspecific_loading);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The loading view is shown before the request starts, and both callbacks hide it again.
        loadingView.setVisibility(View.VISIBLE);
        loadProblems(encounterContext, new OnWebServiceCompleteListener()
                {
                    @Override
                    public void onWebServiceComplete(Object result) {
                        onProblemArrayLoaded((EncounterSpecificProblemArray)result);
                    }
                },
                new OnWebServiceErrorListener(){
                    @Override
                    public void onWebServiceError(WebServiceFailedException ex) {
                        loadingView.setVisibility(View.GONE);
                        IComponentHost componentHost = null;
                        if(getContext() instanceof IComponentHost){
                            componentHost = (IComponentHost)getContext();
                        }

                        // A host whose shouldRetryServiceError returns true takes over the failure
                        // and no toast is shown. Only the context is tried as host here, not a
                        // parent fragment; with no host the toast always appears.
                        if(componentHost == null || !componentHost.shouldRetryServiceError(ex))
                        {
                            showGenericErrorAlert();
                        }
                    }
                });
    }

    /**
     * Load the array of problem list data.
     * @param encounterContext The EncounterContext for which to load encounter specific problem list data for.
     * @param completeListener The OnWebServiceCompleteListener that will be executed upon web service success.
     * @param errorListener The OnWebServiceErrorListener that will be executed upon web service failure.
     */
    public void loadProblems(EncounterContext encounterContext,
                             OnWebServiceCompleteListener completeListener,
                             OnWebServiceErrorListener errorListener){
        // Without an encounter the method returns without building the service or calling either
        // listener.
        if(encounterContext == null || encounterContext.getEncounter() == null)
        {
            return;
        }

        // The factory builds the URL, authorization and headers from the context; only the two
        // encounter identifiers are added here.
        IWebService iWebService = ProblemListWebServiceProvider.getWebServiceFactory().createWebService(encounterContext);

        iWebService.putParameter("NowEncounterCSN", encounterContext.getEncounter().getIdentifier())
                .putParameter("NowEncounterUCI", encounterContext.getEncounter().getUCI())
                .setCompleteListener(completeListener)
                .setErrorListener(errorListener)
                .run();
    }

    private void showGenericErrorAlert()
    {
        Context context = getContext();
        if(context != null)
        {
            // The null check on the context keeps a toast from being shown after the fragment has
            // been detached.
            Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    private void onProblemArrayLoaded(EncounterSpecificProblemArray problemArray) {
        loadingView.setVisibility(View.GONE);
        // Arrays.asList wraps the returned array as a fixed-size list; a zero-length array gives
        // an empty list, which shows the no-problems message.
        List problemList = Arrays.asList(problemArray.getProblems());
        showProblems(problemList);
    }

    private void setupRecyclerView(IPETheme theme)
    {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new EncounterSpecificProblemListRecyclerViewAdapter(getContext(), encounterContext, new ArrayList<>(), theme, getComponentHost(), this);

        recyclerView.setAdapter(adapter);

        if(theme != null)
        {
            recyclerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    private void showProblems(List list)
    {
        // Updates are skipped once the fragment has no context, because getString and the adapter
        // both need one.
        if(getContext() == null)
        {
            return;
        }

        // For a null or empty list the message is set on emptyListView; that view is itself the
        // view with this id, and a view's findViewById matches its own id.
        if(list == null || list.isEmpty())
        {
            ((TextView)emptyListView.findViewById(R.id.wp_problemlist_emptylist_textview)).setText(getString(R.string.wp_problem_list_no_problems_show_message));
            emptyListView.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyListView.setVisibility(View.GONE);
            updateAdapter(list);
        }
    }

    private void updateAdapter(List list)
    {
        if(adapter != null)
        {
            // The adapter's list is replaced and every row is redrawn; the list is made visible
            // even when the adapter is null.
            adapter.setProblems(getContext(), list);
            adapter.notifyDataSetChanged();
        }

        recyclerView.setVisibility(View.VISIBLE);
    }
}

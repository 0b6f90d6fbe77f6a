/*
 * Lists the tasks of one persistent questionnaire series type and hands the tapped one to a host.
 * The arguments bundle carries the patient context and series type. onAttach finds the host
 * fragment by tag, and onCreate reads the arguments, asks the host's series store for matching
 * tasks and builds an adapter of their titles. onCreateView then wires the RecyclerView, shows the
 * empty text when there are no tasks and applies branded colours. Tasks and titles share indexes,
 * so a row position maps straight back to its Task, and after a selection the top back-stack entry
 * is popped.
 */
package com.brivitra.patientengagement.todo.questionnaires;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.QuestionnaireSeries;
import com.brivitra.patientengagement.todo.models.QuestionnaireTaskFilter;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.tasks.ToDoHostFragment;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireListFragment extends Fragment implements QuestionnaireListAdapter.ItemClickListener {

    private QuestionnaireHost host;
    private PatientContext patientContext;
    private List tasks;
    private QuestionnaireListAdapter adapter;
    /**
     * Read from arguments in onCreate and passed unchanged to the series store, even when it is
     * null because no arguments were set.
     */
    private QuestionnaireSeries.PersistentQuestionnaireSeriesType seriesType;

    private static final String ARG_PATIENT_CONTEXT = "ARG_PATIENT_CONTEXT";
    private static final String ARG_PERSISTENT_QUESTIONNAIRE_TYPE = "ARG_PERSISTENT_QUESTIONNAIRE_TYPE";

    public static QuestionnaireListFragment newInstance(PatientContext patientContext, QuestionnaireSeries.PersistentQuestionnaireSeriesType seriesType) {
        QuestionnaireListFragment fragment = new QuestionnaireListFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_PATIENT_CONTEXT, patientContext);
        args.putSerializable(ARG_PERSISTENT_QUESTIONNAIRE_TYPE, seriesType);

        fragment.setArguments(args);
        return fragment;
    }

    public interface QuestionnaireHost {
        void onTaskSelected(Task task);

        QuestionnaireTaskFilter getSeriesStore();
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes the task list directly because the adapter's title list was built
        // from it in the same order.
        host.onTaskSelected((Task) tasks.get(position));

        // getFragmentManager returns null when the fragment is not associated with a manager, so
        // the pop is skipped in that case.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            // Pops synchronously, so the back stack has already changed when onItemClick returns.
            fragmentManager.popBackStackImmediate();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        Context context = getContext();
        if (activity != null && context != null) {
            activity.setTitle(context.getString(R.string.wp_todo_questionnaires_list_activity_title));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onAttach runs before onCreate, and onCreate calls the host without a check, so the host
        // must be resolved here.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            Fragment f = fm.findFragmentByTag("ToDo.tasks.ToDoHostFragment");
            // instanceof is also false for null, so a missing fragment with this tag throws just
            // like one of the wrong type.
            if (!(f instanceof QuestionnaireHost)) {
                throw new IllegalArgumentException(ToDoHostFragment.class.getName()
                        + " must implement "
                        + QuestionnaireHost.class.getName());
            } else {
                host = (QuestionnaireHost) f;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            patientContext = getArguments().getParcelable(ARG_PATIENT_CONTEXT);
            seriesType = (QuestionnaireSeries.PersistentQuestionnaireSeriesType) getArguments().getSerializable(ARG_PERSISTENT_QUESTIONNAIRE_TYPE);
        }
        // onCreate runs once per fragment instance, so the task list and adapter are built once
        // and reused if the view is recreated.
        tasks = host.getSeriesStore().getTasksOfSeriesType(seriesType);

        List taskTitles = new ArrayList();

        // The raw list is cast unchecked; a non-Task element would throw here while the titles are
        // being collected.
        for (Task t : (List<Task>) tasks) {
            taskTitles.add(t.getTitle());
        }

        // The fragment itself is the click listener, so row taps arrive at onItemClick with the
        // adapter position.
        adapter = new QuestionnaireListAdapter(taskTitles, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_todo_questionnaires_list_fragment, container, false);

        Context context = getContext();

        RecyclerView recyclerView = view.findViewById(R.id.wp_todo_questionnaires_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        if (context != null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        }

        TextView emptyText = view.findViewById(R.id.wp_todo_questionnaires_list_empty_text);
        // Visibility is only ever raised to VISIBLE; when there are tasks, the layout's own
        // setting for the empty text stays in effect.
        if (tasks.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        }

        // Branded background and text colours are applied only when the patient context has an
        // organization; otherwise the layout's colours remain.
        if (patientContext.getOrganization() != null) {
            IPETheme theme = patientContext.getOrganization().getTheme();
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            emptyText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        return view;
    }
}

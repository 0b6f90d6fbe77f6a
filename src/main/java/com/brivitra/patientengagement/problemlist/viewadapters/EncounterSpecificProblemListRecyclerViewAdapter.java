package com.brivitra.patientengagement.problemlist.viewadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.problemlist.R;
import com.brivitra.patientengagement.problemlist.models.EncounterSpecificProblem;
import com.brivitra.patientengagement.problemlist.views.ProblemCellViewHolder;
import com.brivitra.patientengagement.problemlist.views.SectionHeaderViewHolder;
import com.brivitra.patientengagement.problemlist.views.ProblemListViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An adapter for storing encounter specific problems in a way that's easily displayed
 */
public class EncounterSpecificProblemListRecyclerViewAdapter extends RecyclerView.Adapter
{
    /**
     * The ints 1 and 2 are what RecyclerView passes back to onCreateViewHolder, so getValue and
     * fromInt have to stay in step; any other int throws.
     */
    private static enum EncounterSpecificProblemListViewType {

        SECTION_HEADER(1),
        PROBLEM_CARD_CELL(2),;
        private final int value;
        private EncounterSpecificProblemListViewType(int _value) {
            value = _value;
        }
        static int getValue(EncounterSpecificProblemListViewType viewtype) {
            return viewtype.value;
        }
        public static EncounterSpecificProblemListViewType fromInt(int i) {
            switch (i) {
                case 2:
                    return EncounterSpecificProblemListViewType.PROBLEM_CARD_CELL;
                case 1:
                    return EncounterSpecificProblemListViewType.SECTION_HEADER;
                default:
                    throw new IllegalArgumentException();
            }
        }

    }

    private EncounterSpecificProblem principalProblem;
    private List otherProblems;
    /**
     * Mixes header Strings and EncounterSpecificProblem objects, and the view type of each slot is
     * derived from its position rather than from the item.
     */
    private List displayItems = new ArrayList();
    private Fragment fragment;
    private IComponentHost componentHost;
    private EncounterContext encounterContext;
    private final IPETheme theme;

    private enum SectionHeaderTextType {
        PRINCIPAL_PROBLEM,
        OTHER_PROBLEMS,
        ONLY_OTHER_PROBLEMS
    }


    public EncounterSpecificProblemListRecyclerViewAdapter(Context context, EncounterContext _encounterContext, List problems, IPETheme theme, IComponentHost componentHost, Fragment fragment)
    {
        this.theme = theme;
        this.fragment = fragment;
        this.componentHost = componentHost;
        this.encounterContext = _encounterContext;
        setProblems(context, problems);
    }

    private String getSectionHeaderText(Context context, SectionHeaderTextType textType) {
        String text;
        switch(textType) {
            case PRINCIPAL_PROBLEM:
                // Uses the proxy form with the patient's nickname only when a patient is present,
                // otherwise falls back to the plain title.
                if (encounterContext.isPatientProxy() && encounterContext.getPatient() != null) {
                    text = StringUtils.getStringEscaped(context, R.string.wp_problem_list_header_title_principal_problem_proxy, encounterContext.getPatient().getNickname());
                } else {
                    text = context.getString(R.string.wp_problem_list_header_title_principal_problem);
                }
                break;
            case OTHER_PROBLEMS:
                text = context.getString(R.string.wp_problem_list_header_title_other_problems);
                break;
            case ONLY_OTHER_PROBLEMS:
                text = context.getString(R.string.wp_problem_list_header_title_only_other_problems);
                break;
            default:
                text = "";
        }

        // Uppercases unless the resources say right-to-left; missing resources also count as
        // left-to-right.
        if (context.getResources() == null || !context.getResources().getBoolean(com.brivitra.patientengagement.core.R.bool.wp_is_right_to_left))
        {
            //If the app is LTR then we want to UpperCase this.
            text = text.toUpperCase();
        }

        return text;
    }

    /**
     * A null list returns early and keeps the previous grouping. If several problems are
     * principal, the last one wins and the rest are dropped. The principal field is reset on each
     * call with a non-null list, so an earlier principal problem does not carry over.
     */
    private void groupProblems(List problems) {
        if(problems == null) {
            return;
        }
        principalProblem = null;
        List otherProblemsList = new ArrayList();
        for (Object item : problems) {
            EncounterSpecificProblem problem = (EncounterSpecificProblem) item;
            if (problem.isPrincipal()) {
                principalProblem = problem;
            } else {
                otherProblemsList.add(problem);
            }
        }
        sortByName(otherProblemsList);
        otherProblems = otherProblemsList;
    }

    /**
     * Sorts a list of problems by name.  Mutates the list
     * @param problems the problems to sort
     */
    private void sortByName(List problems) {
        Collections.sort(problems, new Comparator<EncounterSpecificProblem>() {
            @Override
            public int compare(EncounterSpecificProblem o1, EncounterSpecificProblem o2) {
                // A null name on either problem throws, and ordering is case-sensitive String
                // order.
                return o1.getName().compareTo(o2.getName());
            }
        });
    }
    @Override
    public int getItemCount() {
        return displayItems.size();
    }


    @Override
    public int getItemViewType(int position) {
        EncounterSpecificProblemListViewType viewType;
        // Matches the layout built in setProblems: with a principal problem the items are header,
        // problem, header, others; without one they are header, others. This stays correct only
        // while a principal problem is always followed by the other-problems header, which does
        // not hold when there are no other problems.
        if( position==0 || ( position == 2 && principalProblem!=null)) {
            //The first item is always a header; with a principal problem, the third is the other problems header.
            viewType = EncounterSpecificProblemListViewType.SECTION_HEADER;
        } else {
            viewType = EncounterSpecificProblemListViewType.PROBLEM_CARD_CELL;
        }
        return EncounterSpecificProblemListViewType.getValue(viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every view type is a ProblemListViewHolder, so the cast holds for holders this adapter
        // creates.
        bindProblemViewHolder((ProblemListViewHolder)holder, position);
    }

    /**
     * Binds a ProblemListViewHolder with the item at the given position.
     * @param viewHolder the relevant view holder
     * @param position position within the datasource
     */

    public void bindProblemViewHolder(ProblemListViewHolder viewHolder, int position) {
        if (displayItems.isEmpty()) {
            return;
        }
        Object item = displayItems.get(position);
        String displayText = "";
        if (item instanceof String) {
            displayText = (String) item;
        } else if (item instanceof EncounterSpecificProblem) {
            EncounterSpecificProblem problem = (EncounterSpecificProblem) item;
            displayText = problem.getName();
            // Education is bound only when available, so a recycled cell can keep education state
            // left over from an earlier problem.
            if(problem.isAvailable()) {
                viewHolder.bindInlineEducation(problem, componentHost, encounterContext, fragment);
            }
        }

        viewHolder.bindText(displayText);

        //The other problems header following the principal problem gets extra top padding.
        if(position == 2 && principalProblem != null && viewHolder instanceof SectionHeaderViewHolder ) {
            ((SectionHeaderViewHolder) viewHolder).applyHeaderPadding();
        }

    }


    @Override
    public ProblemListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProblemListViewHolder viewHolder;
        EncounterSpecificProblemListViewType type = EncounterSpecificProblemListViewType.fromInt(viewType);
        if(type == EncounterSpecificProblemListViewType.SECTION_HEADER) {
            View sectionHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_problemlist_encounterspecificproblem_sectionheader, parent, false);
            viewHolder =  new SectionHeaderViewHolder(sectionHeader, theme, parent.getContext());

        } else {
            View card = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_problemlist_encounterspecificproblem_cell, parent, false);
            viewHolder = new ProblemCellViewHolder(card);
        }
        return viewHolder;
    }

    /**
     * Sets the Problems to display in the adapter
     * @param context                   The context from which this adapter is being created
     * @param problems                       The Problems for the RecyclerView
     */
    public void setProblems(Context context, List problems)
    {
        // A null context or encounter context leaves the display items unchanged.
        if (context == null || encounterContext == null) {
            return;
        }
        groupProblems(problems);
        // A fresh list is built rather than cleared in place, so items from an earlier call are
        // not mixed into the new layout.
        displayItems = new ArrayList();

        //Build up the items to display.

        //Decide which banner to show (if any)
        if(principalProblem != null) {
            //Add the principal problem header.
            displayItems.add(getSectionHeaderText(context, SectionHeaderTextType.PRINCIPAL_PROBLEM));

            //Add the principal problem data
            displayItems.add(principalProblem);

            if(otherProblems != null && !otherProblems.isEmpty()) {
                //If there are other problems we show a banner with those too.
                displayItems.add(getSectionHeaderText(context, SectionHeaderTextType.OTHER_PROBLEMS));

            } //If there are no other problems we don't show any banner.
        } else if(otherProblems != null && !otherProblems.isEmpty()) {
            //Without a principal problem the other problems are shown in a single group.
            displayItems.add(getSectionHeaderText(context, SectionHeaderTextType.ONLY_OTHER_PROBLEMS));

        } //Else (if there are no principal problems and no other problems we display nothing.)

        // Other problems always follow the header(s), already sorted by name.
        if (otherProblems != null) {
            displayItems.addAll(otherProblems);
        }

    }
}

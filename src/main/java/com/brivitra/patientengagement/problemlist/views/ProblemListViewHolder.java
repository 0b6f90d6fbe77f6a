package com.brivitra.patientengagement.problemlist.views;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;

/**
 * An extendable abstraction for problem list items.  Any problem data requiring binding should
 * extend ProblemListViewHolder in order to provide actual real binding operations.
 */
public abstract class ProblemListViewHolder extends RecyclerView.ViewHolder {

    /**
     * Kept alongside itemView, which holds the same view.
     */
    private View rootView;

    /**
     * Base constructor.  Stores this view as root.
     * @param rootView the base view.
     */
    ProblemListViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
    }

    public abstract void bindText(String txt);
    public abstract void bindInlineEducation(IInlineEducationSource source, IComponentHost host, EncounterContext encounterContext, Fragment fragment);

}

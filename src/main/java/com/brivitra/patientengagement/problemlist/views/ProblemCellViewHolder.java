package com.brivitra.patientengagement.problemlist.views;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.problemlist.R;

/**
 * A viewholder for displaying our problem list data.  This class modifies the base class to provide an interface to set our display card's inline view.
 */
public class ProblemCellViewHolder extends ProblemListViewHolder {

    private final InlineEducationView inlineEducationView;
    private final TextView problemText;
    private final ConstraintLayout cellLayout;

    public ProblemCellViewHolder(View rootView) {
        super(rootView);
        problemText = rootView.findViewById(R.id.wp_problemlist_encounterspecific_problemtext);
        inlineEducationView = rootView.findViewById(R.id.wp_problemlist_inlineeducation);
        cellLayout = rootView.findViewById(R.id.wp_problemlist_cell);
    }

    @Override
    public void bindText(String text) {
        this.problemText.setText(text);
    }

    @Override
    public void bindInlineEducation(IInlineEducationSource source, IComponentHost host, EncounterContext encounterContext, Fragment fragment) {
        // encounterContext is passed for two parameters of the bind call. The view is shown only
        // when binding succeeds.
        if (this.inlineEducationView.bindWithFragment(source, host, encounterContext, encounterContext, fragment)) {
            this.inlineEducationView.setVisibility(View.VISIBLE);
            // The whole cell becomes clickable and opens education; the listener is removed
            // when binding later fails.
            this.cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getInlineEducationView(ProblemCellViewHolder.this).openEducation();
                }
            });
        } else {
            this.inlineEducationView.setVisibility(View.GONE);
            this.cellLayout.setOnClickListener(null);
        }
    }
    /**
     * Returns the inline education view of the given cell view holder.
     * @param problemCellViewHolder source cell view holder
     * @return the inline education view on the source
     */
    static InlineEducationView getInlineEducationView(ProblemCellViewHolder problemCellViewHolder) {
        return problemCellViewHolder.inlineEducationView;
    }
}

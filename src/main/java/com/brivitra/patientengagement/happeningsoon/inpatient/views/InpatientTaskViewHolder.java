/*
 * Shows a single inpatient task row whose only content is the task's comments. The label is looked
 * up once in the constructor and filled by bindDetails, which is called through the
 * TaskEventBindable interface.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.TaskEventBindable;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientTaskEventDetails;

/**
 * Holds the views representing an Inpatient Task
 */
public class InpatientTaskViewHolder extends RecyclerView.ViewHolder implements TaskEventBindable {
    private View rootView;

    private TextView labelText;

    public InpatientTaskViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        bindViews();
    }

    private void bindViews() {
        labelText = rootView.findViewById(R.id.event_details_task_label);
    }

    /**
     * The label is replaced on every bind, so a reused row shows only the current task's comments.
     */
    @Override
    public void bindDetails(InpatientTaskEventDetails inpatientTaskEventDetails, EncounterContext eventEncounterContext){
        labelText.setText(inpatientTaskEventDetails.getComments());
    }
}

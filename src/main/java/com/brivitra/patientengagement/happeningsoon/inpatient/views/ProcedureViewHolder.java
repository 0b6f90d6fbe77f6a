/*
 * Binds a procedure list cell: a name label plus an optional inline-education view. The name comes
 * from an appointment procedure, a surgical procedure or a plain string; the three methods differ
 * only in where the name comes from. bindInlineEducation shows the education view only when
 * education is available and binds successfully. Only then does tapping the procedure container
 * open it; otherwise the view is hidden and any earlier click listener is removed.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsAppointmentProcedure;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsSurgicalProcedure;

/**
 * Custom view holder for procedure section cells
 */

public class ProcedureViewHolder extends RecyclerView.ViewHolder {

    private TextView procedureNameText;
    private InlineEducationView educationView;
    private ConstraintLayout procedureContainer;

    /**
     * All three views are looked up once here; bind methods assume the layout contains them.
     */
    public ProcedureViewHolder(View v) {
        super(v);
        procedureNameText = v.findViewById(R.id.event_details_appointment_procedure_name);
        educationView = v.findViewById(R.id.event_details_appointment_procedure_inlineeducation);
        procedureContainer = v.findViewById(R.id.event_details_appointment_container);
    }

    /**
     * Sets only the name, so the education state from an earlier bind is left as it was.
     */
    public void bindAppointmentProcedure(InpatientEventDetailsAppointmentProcedure procedure) {
        procedureNameText.setText(procedure.getName());
    }

    public void bindSurgicalProcedure(InpatientEventDetailsSurgicalProcedure procedure) {
        procedureNameText.setText(procedure.getName());
    }

    public void setProcedureName(String name) {
        procedureNameText.setText(name);
    }

    /**
     * The click listener is attached only when education exists; otherwise one set by an earlier
     * bind is cleared.
     */
    public void bindInlineEducation(IInlineEducationSource procedure, IComponentHost host, EncounterContext encCtx, Fragment fragment) {
        // Short-circuit: bindWithFragment is called only when the source reports itself available,
        // with encCtx passed for both context arguments. An unavailable source or a failed bind
        // both count as no education.
        boolean hasEducation = procedure.isAvailable() && educationView.bindWithFragment(procedure, host, encCtx, encCtx, fragment);
        if (hasEducation){
            // The listener captures the bound educationView, so a tap opens whatever education was
            // last bound.
            procedureContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    educationView.openEducation();
                }
            });
            educationView.setVisibility(View.VISIBLE);
        } else {
            procedureContainer.setOnClickListener(null);
            educationView.setVisibility(View.GONE);
        }
    }
}

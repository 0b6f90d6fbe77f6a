/*
 * Shows a group of linked medications inside a single list row, under an optional AND or OR label.
 * bind clears the container and inflates one standard medication cell per linked medication,
 * binding each through a fresh MedicationHolder with the same confidentiality flag and proxy list.
 * Available medications also get inline education, using the host, fragment and encounter context
 * stored by setComponentContext. Those three fields are only read in bind, so setComponentContext
 * must run first or the cells receive null values.
 */
package com.brivitra.patientengagement.medications.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.medications.R;
import com.brivitra.patientengagement.medications.models.EncounterSpecificLinkedMedicationsGroup;
import com.brivitra.patientengagement.medications.models.EncounterSpecificMedication;
import com.brivitra.patientengagement.medications.models.OrderLinkType;

import java.util.List;

public class LinkedMedicationsHolder extends MedicationsBaseHolder {
    private final TextView label;
    private final LinearLayout container;
    private final Context context;

    // Inline education context
    private IComponentHost componentHost;
    private Fragment fragment;
    private EncounterContext encounterContext;

    /**
     * Bundles a group with the viewer's confidentiality permission and proxy names, which are
     * passed unchanged to every child cell.
     */
    public static class LinkedGroupData {
        private final EncounterSpecificLinkedMedicationsGroup group;
        private final boolean canViewConfidential;
        private final List<String> proxies;

        public LinkedGroupData(EncounterSpecificLinkedMedicationsGroup group, boolean canViewConfidential, List<String> proxies) {
            this.group = group;
            this.canViewConfidential = canViewConfidential;
            this.proxies = proxies;
        }

        EncounterSpecificLinkedMedicationsGroup getGroup() {
            return group;
        }

        List<String> getProxies() {
            return proxies;
        }

        boolean isCanViewConfidential() {
            return canViewConfidential;
        }
    }

    public LinkedMedicationsHolder(View itemView, Context context) {
        super(itemView);

        this.label = (TextView) itemView.findViewById(R.id.wp_linked_cell_label);
        this.label.setTextColor(Color.DKGRAY);
        this.container = (LinearLayout) itemView.findViewById(R.id.wp_linked_cell_container);
        this.context = context;
    }

    /**
     * Maps the link type to a label; any type other than AND or OR maps to an empty string and
     * hides the label.
     */
    private void showLinkLabel(OrderLinkType orderLinkType) {
        String labelText;
        switch (orderLinkType) {
            case AND:
                labelText = this.context.getString(R.string.wp_medications_encounterspecific_linked_medication_and_label);
                break;
            case OR:
                labelText = this.context.getString(R.string.wp_medications_encounterspecific_linked_medication_or_label);
                break;
            default:
                labelText = "";
                break;
        }
        if (StringUtils.isBlank(labelText)) {
            // Hidden for a blank label and shown again for any other label.
            this.label.setVisibility(View.GONE);
        } else {
            this.label.setText(labelText);
            this.label.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns with the row untouched when the group is null, so the label and cells from an
     * earlier bind stay on screen.
     */
    public void bind(LinkedGroupData linkedGroupData) {
        EncounterSpecificLinkedMedicationsGroup group = linkedGroupData.getGroup();
        boolean canViewConfidential = linkedGroupData.isCanViewConfidential();
        List<String> proxies = linkedGroupData.getProxies();
        if (group == null) {
            return;
        }
        showLinkLabel(group.getOrderLinkType());
        // Clearing first keeps the cell count equal to the number of linked medications on each
        // bind.
        this.container.removeAllViews();
        for (EncounterSpecificMedication med : group.getLinkedMedications()) {
            // Inflated with attachToRoot false and added by hand below. Old cells are removed
            // before this loop, so binding twice does not append a second set.
            View cell = LayoutInflater.from(this.context).inflate(R.layout.wp_med_encounterspecific_standard_constraintlayout, this.container, false);
            // Each child holder is local to this loop and is not kept, so the cells cannot be
            // rebound later except by calling bind again.
            MedicationHolder holder = new MedicationHolder(cell, this.context);
            holder.bind(new MedicationHolder.MedicationData(med, canViewConfidential, proxies));
            // Unavailable medications skip inline education entirely, so their cells keep whatever
            // education state the inflated layout starts with.
            if (med.isAvailable()) {
                holder.bindInlineEducation(med, this.componentHost, this.encounterContext, this.fragment);
            }
            this.container.addView(cell);
        }
    }

    /**
     * Sets the component context for inline education display within the cells.
     *
     * @param componentHost The host which can open the education
     * @param fragment The fragment to create the inline education view
     * @param encounterContext The current EncounterContext that the inline education is part of
     */
    public void setComponentContext(IComponentHost componentHost, Fragment fragment, EncounterContext encounterContext) {
        this.componentHost = componentHost;
        this.fragment = fragment;
        this.encounterContext = encounterContext;
    }
}

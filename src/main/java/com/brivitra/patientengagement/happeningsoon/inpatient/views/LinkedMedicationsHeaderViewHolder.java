/*
 * Shows a section header above medication rows. bindGroup takes the text from a linked-medications
 * group's order link type, and bindHeader takes a given title in upper case. Theme background and
 * header colors are applied only when a theme is passed.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientMedAdminEventDetails;

public class LinkedMedicationsHeaderViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private TextView headerText;

    public LinkedMedicationsHeaderViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        bindViews();
    }

    private void bindViews() {
        headerText = rootView.findViewById(R.id.event_details_med_admin_section_header_text);
    }

    public void bindGroup(InpatientMedAdminEventDetails.LinkedMedicationsGroup group, IPETheme currentTheme) {
        // The header is hidden when the group is null, its list is null, or the list is empty, so
        // it shows only for a group with at least one medication.
        if ((group == null) || (group.getMedications() == null) || (group.getMedications().size() <= 0)) {
            headerText.setVisibility(View.GONE);
        } else {
            // The text comes from the group's order link type, which must not be null once the
            // list has items.
            headerText.setText(group.getOrderLinkType().getName(rootView.getContext()));
            headerText.setVisibility(View.VISIBLE);
            if (currentTheme != null) {
                headerText.setBackgroundColor(currentTheme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
                headerText.setTextColor(currentTheme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            }
        }
    }

    /**
     * The title must not be null; for example, "Scheduled" shows as "SCHEDULED". No visibility is
     * set here, so the header keeps whatever visibility it already has.
     */
    public void bindHeader(String title, IPETheme currentTheme) {
        this.headerText.setText(title.toUpperCase());
        if (currentTheme != null) {
            this.headerText.setBackgroundColor(currentTheme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            this.headerText.setTextColor(currentTheme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }
}
